/*
 * Binds Hotspot entries to rows, each with a date, a title, a cover image and a nested list of
 * sub-items built on every bind. Row views are recycled through a ViewHolder kept in the view's
 * tag. The nested container is emptied and refilled each time because its children depend on the
 * item. Taps on the cover or on a sub-item are passed to an optional OnHotClick listener.
 */
package cn.dalvotor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.entry.Hotspot;

import java.util.List;

public class HotAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Optional listener; it may be set at any time, because the click handlers read this field
	 * only when a tap happens.
	 */
	OnHotClick click;
	LayoutInflater inflater;
	List<Hotspot> data;

	public HotAdapter(Context context, List<Hotspot> data) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final Hotspot hotspot = data.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(mContext.getResources().getIdentifier("dalvotor_hotspot_item", "layout", mContext.getPackageName()), null);
			viewHolder.tv_date = (TextView) view.findViewById(mContext.getResources().getIdentifier("dalvotor_tv_date", "id", mContext.getPackageName()));
			viewHolder.tv_title = (TextView) view.findViewById(mContext.getResources().getIdentifier("dalvotor_tv_title", "id", mContext.getPackageName()));
			viewHolder.iv_cover = (ImageView) view.findViewById(mContext.getResources().getIdentifier("dalvotor_iv_cover", "id", mContext.getPackageName()));
			viewHolder.ll_container = (LinearLayout) view.findViewById(mContext.getResources().getIdentifier("dalvotor_ll_container", "id", mContext.getPackageName()));
			viewHolder.rl_cover = (RelativeLayout) view.findViewById(mContext.getResources().getIdentifier("dalvotor_rl_cover", "id", mContext.getPackageName()));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv_date.setText(hotspot.getDate());
		viewHolder.tv_title.setText(hotspot.getTitle());

		// A failure to load the cover image is swallowed, so the row still shows its text.
		try{
			ApiClient.getInstance(mContext).getNetBitmap(hotspot.getCover(), viewHolder.iv_cover);
		}catch (Exception e){
			//此处异常不需要处理
		}

		// A new listener on each bind binds the tap to this position's Hotspot, so a recycled row
		// never reports its old item.
		viewHolder.rl_cover.setOnClickListener(new HotClick(hotspot));

		// A recycled row still holds the previous item's sub-rows, so without this call they would
		// pile up.
		viewHolder.ll_container.removeAllViews();

		if (hotspot.getSubHotspots() != null) {
			// Each sub-item adds a 1-pixel divider and then its own view, so three sub-items add
			// six children to the container.
			for (int i = 0; i < hotspot.getSubHotspots().size(); i++) {
				Hotspot subHot = hotspot.getSubHotspots().get(i);

				View line = new View(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setLayoutParams(params);
				// The divider color is looked up by resource name, in the same way as the layouts
				// and ids.
				line.setBackgroundColor(mContext.getResources().getColor(mContext.getResources().getIdentifier("dalvotor_line", "color", mContext.getPackageName())));
				viewHolder.ll_container.addView(line);

				View v = inflater.inflate(mContext.getResources().getIdentifier("dalvotor_hotspot_item_subitem", "layout", mContext.getPackageName()), null);
				TextView tv_sub_title = (TextView) v.findViewById(mContext.getResources().getIdentifier("dalvotor_tv_sub_title", "id", mContext.getPackageName()));
				ImageView ivSubIcon = (ImageView) v.findViewById(mContext.getResources().getIdentifier("dalvotor_iv_sub_icon", "id", mContext.getPackageName()));
				LinearLayout ll_sub = (LinearLayout) v.findViewById(mContext.getResources().getIdentifier("dalvotor_ll_sub", "id", mContext.getPackageName()));

				tv_sub_title.setText(subHot.getTitle());
				// Taps on a sub-item go to clickSubHot with that sub-item, not with its parent.
				ll_sub.setOnClickListener(new HotSubClick(subHot));
				try {
					ApiClient.getInstance(mContext).getNetBitmap(subHot.getCover(), ivSubIcon);
				} catch (Exception e) {
					e.printStackTrace();
				}

				viewHolder.ll_container.addView(v);

			}
		}

		return view;
	}

	/**
	 * The listener can be changed at any time; rows already shown use it on their next tap.
	 */
	public void setOnHotClick(OnHotClick click) {
		this.click = click;
	}

	/**
	 * Gets the tapped item: clickHot for a top-level cover and clickSubHot for a nested entry.
	 */
	public interface OnHotClick {
		public void clickHot(Hotspot hotspot);

		public void clickSubHot(Hotspot hotspot);
	}

	class HotSubClick implements View.OnClickListener {

		Hotspot hotspot;

		public HotSubClick(Hotspot hotspot) {
			this.hotspot = hotspot;
		}

		@Override
		public void onClick(View v) {
			if (click != null)
				click.clickSubHot(hotspot);
		}
	}

	class HotClick implements View.OnClickListener {
		Hotspot hotspot;

		public HotClick(Hotspot hotspot) {
			this.hotspot = hotspot;
		}

		@Override
		public void onClick(View v) {
			if (click != null)
				click.clickHot(hotspot);
		}

	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_title;
		ImageView iv_cover;
		LinearLayout ll_sub;
		LinearLayout ll_container;
		RelativeLayout rl_cover;
	}

}
