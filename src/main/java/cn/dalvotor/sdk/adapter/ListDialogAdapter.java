/*
 * Backs a single-choice list dialog of strings, each row being a text with a radio button. The
 * selected index is kept in the adapter rather than in the buttons. Every bind therefore sets the
 * check state from selectPosition, and recycled rows cached through the Item tag show the right
 * choice.
 */
package cn.dalvotor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class ListDialogAdapter extends BaseAdapter {

	private List<String> datas;
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * -1 means nothing is selected, since no position ever equals it.
	 */
	int selectPosition = -1;

	public ListDialogAdapter(Context context, List<String> data) {
		mContext = context;
		datas = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Item item;

		if (null == view) {
			item = new Item();
			view = layoutInflater.inflate(mContext.getResources().getIdentifier("dalvotor_dialog_list_item",  "layout", mContext.getPackageName()), null);
			item.textView = (TextView) view.findViewById(mContext.getResources().getIdentifier("textview", "id", mContext.getPackageName()));
			item.radioButton = (RadioButton) view.findViewById(mContext.getResources().getIdentifier("rb", "id", mContext.getPackageName()));
			view.setTag(item);
		} else {
			item = (Item) view.getTag();
		}
		item.textView.setText(datas.get(position));
		// The check is set both ways because a recycled row keeps the previous row's checked
		// state.
		if (selectPosition == position) {
			item.radioButton.setChecked(true);
		} else {
			item.radioButton.setChecked(false);
		}
		return view;
	}

	class Item {
		TextView textView;
		RadioButton radioButton;
	}

	/**
	 * This only stores the index; the caller must call notifyDataSetChanged for the visible rows
	 * to update.
	 */
	public void setSelectPosition(int position) {
		selectPosition = position;
	}
}
