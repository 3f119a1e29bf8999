package cn.dalvotor.sdk.ui.picker;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期选择器: 年、月(、日)三列
 */
public class TimePickerView extends PickerDialog {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Type type;
    private final WheelColumn yearColumn;
    private final WheelColumn monthColumn;
    private final WheelColumn dayColumn;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        yearColumn = addColumn();
        monthColumn = addColumn();
        dayColumn = addColumn();
        List<String> years = new ArrayList<String>();
        for (int y = START_YEAR; y <= END_YEAR; y++) {
            years.add(y + "年");
        }
        yearColumn.setItems(years);
        List<String> months = new ArrayList<String>();
        for (int m = 1; m <= 12; m++) {
            months.add(m + "月");
        }
        monthColumn.setItems(months);
        WheelColumn.OnSelectChangedListener refreshDays = new WheelColumn.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(WheelColumn column, int index) {
                refreshDays();
            }
        };
        yearColumn.setOnSelectChangedListener(refreshDays);
        monthColumn.setOnSelectChangedListener(refreshDays);
        dayColumn.setVisibility(type == Type.YEAR_MONTH_DAY ? View.VISIBLE : View.GONE);
        setTime(new Date());
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /**
     * 选中的日期
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int year = Math.max(START_YEAR, Math.min(END_YEAR, calendar.get(Calendar.YEAR)));
        yearColumn.setSelected(year - START_YEAR);
        monthColumn.setSelected(calendar.get(Calendar.MONTH));
        refreshDays();
        dayColumn.setSelected(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setCyclic(boolean cyclic) {
        yearColumn.setCyclic(cyclic);
        monthColumn.setCyclic(cyclic);
        dayColumn.setCyclic(cyclic);
    }

    private void refreshDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + yearColumn.getSelected(), monthColumn.getSelected(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> dayItems = new ArrayList<String>();
        for (int d = 1; d <= days; d++) {
            dayItems.add(d + "日");
        }
        dayColumn.setItems(dayItems);
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int day = type == Type.YEAR_MONTH_DAY ? dayColumn.getSelected() + 1 : 1;
        calendar.set(START_YEAR + yearColumn.getSelected(), monthColumn.getSelected(), day);
        timeSelectListener.onTimeSelect(calendar.getTime());
    }
}
