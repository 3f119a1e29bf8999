package cn.dalvotor.sdk.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器的一列: 点选一项即为选中, 循环模式下列表首尾相接
 */
class WheelColumn extends ListView {
    private static final int CYCLE_ROUNDS = 200;
    private static final int COLOR_SELECTED = Color.parseColor("#ff8a00");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    interface OnSelectChangedListener {
        void onSelectChanged(WheelColumn column, int index);
    }

    private final List<String> items = new ArrayList<String>();
    private boolean cyclic = false;
    private int selected = 0;
    private OnSelectChangedListener listener;
    private final ColumnAdapter adapter = new ColumnAdapter();

    WheelColumn(Context context) {
        super(context);
        setAdapter(adapter);
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items.isEmpty()) {
                    return;
                }
                selected = position % items.size();
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectChanged(WheelColumn.this, selected);
                }
            }
        });
    }

    void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (selected >= items.size()) {
            selected = items.isEmpty() ? 0 : items.size() - 1;
        }
        adapter.notifyDataSetChanged();
        scrollToSelected();
    }

    void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        adapter.notifyDataSetChanged();
        scrollToSelected();
    }

    void setSelected(int index) {
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        selected = index;
        adapter.notifyDataSetChanged();
        scrollToSelected();
    }

    int getSelected() {
        return selected;
    }

    private void scrollToSelected() {
        if (items.isEmpty()) {
            return;
        }
        int position = cyclic ? items.size() * (CYCLE_ROUNDS / 2) + selected : selected;
        // 选中项放在列的中间, 上下相邻的项都看得见
        int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        setSelectionFromTop(position, Math.max(0, (getHeight() - rowHeight) / 2));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 弹出前设置的选中项在第一次布局时会丢失, 布局后重新定位
        post(new Runnable() {
            @Override
            public void run() {
                scrollToSelected();
            }
        });
    }

    private class ColumnAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (items.isEmpty()) {
                return 0;
            }
            return cyclic ? items.size() * CYCLE_ROUNDS : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position % items.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(16);
                int padding = (int) (10 * parent.getResources().getDisplayMetrics().density);
                textView.setPadding(0, padding, 0, padding);
            }
            int index = position % items.size();
            textView.setText(items.get(index));
            textView.setTextColor(index == selected ? COLOR_SELECTED : COLOR_NORMAL);
            return textView;
        }
    }
}
