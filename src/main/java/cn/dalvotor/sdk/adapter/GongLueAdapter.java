/*
 * Binds a list of GongLue entries to rows showing title, read count and time. getView inflates the
 * row layout, found by resource name, only when no recycled view is passed in, and caches its
 * three TextViews in an Item stored as the view's tag. A recycled row therefore skips the lookups
 * and only has its text reset for the new position.
 */
package cn.dalvotor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalvotor.sdk.entry.GongLue;

import java.util.List;

public class GongLueAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
	/**
	 * Held by reference, so changes made by the caller show after notifyDataSetChanged.
	 */
	List<GongLue> data;
	Context mContext;

	public GongLueAdapter(Context context, List<GongLue> data) {
		layoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GongLue gl = data.get(position);
		Item item;

		if (view == null) {
			item = new Item();
			view = layoutInflater.inflate(mContext.getResources().getIdentifier("dalvotor_gonglue_item", "layout", mContext.getPackageName()), null);

			item.title = (TextView) view.findViewById(mContext.getResources().getIdentifier("dalvotor_title", "id", mContext.getPackageName()));
			item.reader = (TextView) view.findViewById(mContext.getResources().getIdentifier("dalvotor_reader", "id", mContext.getPackageName()));
			item.time = (TextView) view.findViewById(mContext.getResources().getIdentifier("dalvotor_time",  "id", mContext.getPackageName()));
			view.setTag(item);
		} else {
			item = (Item) view.getTag();
		}

		item.title.setText(gl.title);
		item.reader.setText(gl.readNum);
		item.time.setText(gl.datetime);
		return view;
	}

	class Item {
		TextView title;
		TextView reader;
		TextView time;
	}
}
