/*
 * A dialog holding a ListView of strings, with one row that can be marked as selected. setData
 * appends to a single internal list and, on its first call, builds the ListDialogAdapter over that
 * list. Later calls only add items, so notifyDataSetChanged must follow for them to show.
 */
package cn.dalvotor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dalvotor.sdk.adapter.ListDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
    private Context mContext;
    private ListView listView;
    private ListDialogAdapter adapter;
    private List<String> datas = null;
    /**
     * Stays -1 (no row) until setSelectPosition is called; it reaches the adapter only there.
     */
    private int selectPosition=-1;
    public ListDialog(Context context) {
        super(context, context.getResources().getIdentifier("dalvotor_gift_dialog", "style", context.getPackageName()));
        init(context);
    }

    private void init(Context context) {
        this.mContext=context;
        setContentView(context.getResources().getIdentifier("dalvotor_dialog_list", "layout", context.getPackageName()));
        listView = (ListView) findViewById(context.getResources().getIdentifier("listview", "id", getContext().getPackageName()));


    }

    /**
     * Data is appended, never replaced: setData with ["a"] and then ["b"] leaves ["a","b"]. A null
     * argument still builds the adapter over an empty list.
     */
    public void setData(List<String> data) {
        if (datas == null) {
            datas = new ArrayList<String>();
        }
        if (data != null)
            datas.addAll(data);
        if (adapter == null) {
            adapter = new ListDialogAdapter(mContext, datas);
            listView.setAdapter(adapter);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Requires setData to have run first, since the adapter is created there. It passes the
     * position to the adapter and redraws the list.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        adapter.setSelectPosition(this.selectPosition);
        adapter.notifyDataSetChanged();
    }
}
