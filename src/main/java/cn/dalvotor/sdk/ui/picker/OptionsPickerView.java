package cn.dalvotor.sdk.ui.picker;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 两级联动选择器(如省、市). 每项显示其 getPickerViewText() 的文字, 没有该方法时用 toString()
 */
public class OptionsPickerView<T> extends PickerDialog {
    private final WheelColumn column1;
    private final WheelColumn column2;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public OptionsPickerView(Context context) {
        super(context);
        column1 = addColumn();
        column2 = addColumn();
        column1.setOnSelectChangedListener(new WheelColumn.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(WheelColumn column, int index) {
                if (linkage) {
                    column2.setSelected(0);
                    refreshSecondColumn();
                }
            }
        });
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    /**
     * @param linkage 为 true 时第二列随第一列的选中项变化
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
        column1.setItems(toTexts(options1Items));
        refreshSecondColumn();
    }

    /**
     * 各列是否循环; 本选择器只有两列, 第三个参数不起作用
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        column1.setCyclic(cyclic1);
        column2.setCyclic(cyclic2);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        column1.setSelected(option1);
        refreshSecondColumn();
        column2.setSelected(option2);
    }

    private void refreshSecondColumn() {
        List<T> second = null;
        if (options2Items != null && !options2Items.isEmpty()) {
            int index = linkage ? column1.getSelected() : 0;
            if (index < options2Items.size()) {
                second = options2Items.get(index);
            }
        }
        column2.setItems(toTexts(second));
        column2.setVisibility(options2Items == null ? android.view.View.GONE : android.view.View.VISIBLE);
    }


    @Override
    protected void onSubmit() {
        if (optionsSelectListener != null && options1Items != null && !options1Items.isEmpty()) {
            optionsSelectListener.onOptionsSelect(column1.getSelected(), column2.getSelected(), 0);
        }
    }

    private static List<String> toTexts(List<?> items) {
        List<String> texts = new ArrayList<String>();
        if (items == null) {
            return texts;
        }
        for (Object item : items) {
            texts.add(getPickerViewText(item));
        }
        return texts;
    }

    static String getPickerViewText(Object item) {
        if (item == null) {
            return "";
        }
        try {
            Method method = item.getClass().getMethod("getPickerViewText");
            method.setAccessible(true);
            Object text = method.invoke(item);
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            return item.toString();
        }
    }
}
