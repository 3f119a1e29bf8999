/*
 * Builds the expanded panel of the floating ball: it inflates a layout, hides its close button and
 * makes its hide button shrink the ball, then, if init results exist, shows an optional ad image
 * and up to eight menu items in rows of four. Each icon is decoded from a cached file or else
 * fetched over the network into its ImageView. Clicks collapse the ball, bump click counters in
 * shared preferences, and open either an account screen or a webview. Red dots on items with ids
 * "1" and "4" are tracked in fields and persisted under "tweet_show" and "package_show", and
 * displayRedDot only has an effect after initContainerView has created those items.
 */
package cn.dalvotor.sdk.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.AccountActivity;
import cn.dalvotor.sdk.DalvotorService;
import cn.dalvotor.sdk.WebviewPageActivity;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.entry.FloatAd;
import cn.dalvotor.sdk.entry.FloatMenu;
import cn.dalvotor.sdk.util.BitmapCache;
import cn.dalvotor.sdk.util.DimensionUtil;
import cn.dalvotor.sdk.util.FileUtil;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.commonsdk.util.SpUtils;
import cn.dalvotor.sdk.util.Utils;

import java.io.File;
import java.util.List;

/**
 * 此类表示悬浮球展开后的所有视图相关操作
 * 
 */
public class FloatView {
	/**
	 * Used to start activities; the account branches cast it to Activity, so menu ids "1" to "4"
	 * need an Activity context.
	 */
	private Context mContext;
	public View contentView;
	private LinearLayout containerLayout;// 待显示的 Item 的 Container Layout
	private ImageView tweetDot, packageDot;// 公告和礼包图标右上角的红点
	/**
	 * These flags mirror dot visibility, so a click knows whether to count under suffix 1 or 0 and
	 * whether the ball's own dot may be hidden.
	 */
	private boolean tweetDotShowed, packageDotShowed;// 用来标记公告和礼包红点的显示状态

	public FloatView(Context context) {
		this.mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(ResIdManger.getResId(context, "layout", "dalvotor_float_view"), null);
		initView();
	}

	private void initView() {
		contentView.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_close")).setVisibility(View.GONE);// 取消关闭
		contentView.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_hide")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlyingBall.getInstance().displaySmall();// 隐藏
			}
		});
		
		// With no init result only the hide button is wired; no ad and no menu items are shown.
		if(DalvotorService.initResult==null){
			return;
		}
		
		final FloatAd floatAd = DalvotorService.initResult.getFloatAd();
		if (floatAd != null) {// 显示最上面的活动图标
			ImageView menuAdImg = (ImageView) contentView.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_ad"));
			menuAdImg.setVisibility(View.VISIBLE);
			// The ad icon passes 0 as the index, while menu items pass their 1-based position.
			File menuAdImgFile = FileUtil.getIconSavedFile(0, floatAd.getMenuAdImageUrl());
			Bitmap bitmap = Utils.decodeBitmapFromSDCard(mContext, menuAdImgFile);
			if (bitmap != null) {
				menuAdImg.setImageDrawable(BitmapCache.getDrawable(mContext, bitmap));
			} else {
				try {
					// If there is no cached bitmap, the image is fetched into the view; a failure
					// is only printed, leaving the image empty.
					ApiClient.getInstance(mContext).getNetBitmap(floatAd.getMenuAdImageUrl(), menuAdImg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			menuAdImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ad clicks are counted under "log_9_0". Menu items use "log_<index>_<0|1>"
					// with index at most 8, so the keys don't overlap.
					int count = SpUtils.getIntValue(mContext,"log_9_0");
					SpUtils.setIntValue(mContext,"log_9_0",++count);
					
					FlyingBall.getInstance().displaySmall();
					Intent intent = new Intent(mContext, WebviewPageActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("webview_url", floatAd.getMenuAdUrl());
					// NEW_TASK lets the start work even when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}

		// 生成最多8个按钮，每行4个，最多2行
		initContainerView();
	}

	/**
	 * 初始化中间 Item
	 */
	private void initContainerView() {
		if(DalvotorService.initResult == null){
			return;
		}
		
		List<FloatMenu> floatMenus = DalvotorService.initResult.getFloatMenus();
		int count = 0;
		if (floatMenus != null && floatMenus.size() != 0) {
			containerLayout = (LinearLayout) contentView.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_container"));
			LinearLayout lineLayout1 = new LinearLayout(mContext);// 第一行
			// The first row takes at most four menus; for example, 6 menus give items 1 to 4 here
			// and 5 to 6 in the second row.
			count = floatMenus.size() > 4 ? 4 : floatMenus.size();
			for (int i = 1; i <= count; i++) {
				LinearLayout item = (LinearLayout) LayoutInflater.from(contentView.getContext()).inflate(ResIdManger.getResId(mContext, "layout", "dalvotor_float_view_item"), null);
				// Position 4 ends a full row, so it gets no right margin; every other item is
				// spaced 21dp from the next.
				if (i != 4) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = DimensionUtil.dip2px(mContext, 21);
					item.setLayoutParams(params);
				}
				addLineView(floatMenus, lineLayout1, i, item);
			}
			containerLayout.addView(lineLayout1);
			// A single row gets a 10dp bottom margin; with two rows the second row carries the top
			// and bottom spacing instead.
			if (floatMenus.size() <= 4) {
				LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lineLayoutParams.bottomMargin = DimensionUtil.dip2px(mContext, 10);
				lineLayout1.setLayoutParams(lineLayoutParams);
			} else {
				// Menus past the eighth are dropped; for example, 11 menus still give 8 items.
				count = floatMenus.size() > 8 ? 8 : floatMenus.size();
				LinearLayout lineLayout2 = new LinearLayout(mContext);// 第二行
				LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lineLayoutParams.topMargin = DimensionUtil.dip2px(mContext, 10);
				lineLayoutParams.bottomMargin = DimensionUtil.dip2px(mContext, 10);
				lineLayout2.setLayoutParams(lineLayoutParams);
				for (int i = 5; i <= count; i++) {
					LinearLayout item = (LinearLayout) LayoutInflater.from(contentView.getContext()).inflate(ResIdManger.getResId(mContext, "layout", "dalvotor_float_view_item"), null);
					if (i != 8) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.rightMargin = DimensionUtil.dip2px(mContext, 21);
						item.setLayoutParams(params);
					}
					addLineView(floatMenus, lineLayout2, i, item);
				}
				containerLayout.addView(lineLayout2);
			}
		}
	}

	/**
	 * index is the 1-based position, which is used for the list lookup, the icon file and the
	 * counter keys.
	 */
	private void addLineView(List<FloatMenu> floatMenus, LinearLayout lineLayout, final int index, LinearLayout item) {
		LinearLayout itemLayout = (LinearLayout) item.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_item_layout"));
		ImageView img = (ImageView) item.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_item_img"));
		TextView titleTxt = (TextView) item.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_item_title"));
		final FloatMenu floatMenu = floatMenus.get(index - 1);
		final String id = floatMenu.getId();

		// Only ids "1" and "4" bind a dot view. If an id repeats, the later item replaces the
		// field, so only its dot is controlled.
		if ("1".equals(id)) {
			tweetDot = (ImageView) item.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_item_dot"));
			if (SpUtils.getBooleanValue(mContext, "tweet_show")) {
				tweetDot.setVisibility(View.VISIBLE);
				tweetDotShowed = true;
			}
		} else if ("4".equals(id)) {
			packageDot = (ImageView) item.findViewById(ResIdManger.getResId(mContext, "id", "dalvotor_float_view_item_dot"));
			if (SpUtils.getBooleanValue(mContext, "package_show")) {
				packageDot.setVisibility(View.VISIBLE);
				packageDotShowed = true;
			}
		}
		File cacheFile = FileUtil.getIconSavedFile(index, floatMenu.getIcon());
		File cacheFile2 = FileUtil.getIconSavedFile(index, floatMenu.getIcon2());
		Bitmap bitmap = Utils.decodeBitmapFromSDCard(mContext, cacheFile);
		Bitmap bitmap2 = Utils.decodeBitmapFromSDCard(mContext, cacheFile2);
		// Both cached bitmaps must decode before they are combined into a state-list drawable;
		// otherwise both URLs are fetched over the network.
		if (bitmap != null && bitmap2 != null) {
			img.setImageDrawable(Utils.getStateListDrawable(mContext, bitmap, bitmap2));
		} else {
			ApiClient.getInstance(mContext).getNetBitmap(floatMenu.getIcon(), floatMenu.getIcon2(), img);
		}
		titleTxt.setText(floatMenu.getName());

		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlyingBall.getInstance().displaySmall();
				if ("1".equals(id)) {// 公告信息
					// The counter is bumped before the dot is cleared, so it records the state at
					// click time; for example, item 1 with its dot showing increments "log_1_1".
					int count = SpUtils.getIntValue(mContext,"log_" + index + "_" + (tweetDotShowed?1:0));
					SpUtils.setIntValue(mContext,"log_" + index + "_" + (tweetDotShowed?1:0), ++count);
					
					if (tweetDotShowed) {
						tweetDotShowed = false;
						tweetDot.setVisibility(View.INVISIBLE);
						SpUtils.setBooleanValue(mContext, "tweet_show", false);
						// The ball's own dot is hidden only when the package dot is also off.
						if (!packageDotShowed) {
							FlyingBall.getInstance().hideRedDot();
						}
					}
					AccountActivity.startAccountActivity((Activity) mContext, 0);
					// This return skips the generic "log_<index>_0" counter below, because this
					// click was already counted above.
					return;
				} else if ("2".equals(id)) {
					AccountActivity.startAccountActivity((Activity) mContext, 3);
				} else if ("3".equals(id)) {
					AccountActivity.startAccountActivity((Activity) mContext, 2);
				} else if ("4".equals(id)) {// 游戏礼包
					// The same scheme as above, keyed on the package dot; for example, item 3 with
					// no dot showing increments "log_3_0".
					int count = SpUtils.getIntValue(mContext,"log_" + index + "_" + (packageDotShowed?1:0));
					SpUtils.setIntValue(mContext,"log_" + index + "_" + (packageDotShowed?1:0), ++count);
					
					if (packageDotShowed) {
						packageDotShowed = false;
						packageDot.setVisibility(View.INVISIBLE);
						SpUtils.setBooleanValue(mContext, "package_show", false);
						// The ball's dot is hidden only when the tweet dot is also off.
						if (!tweetDotShowed) {
							FlyingBall.getInstance().hideRedDot();
						}
					}
					AccountActivity.startAccountActivity((Activity) mContext, 1);
					return;
				} else {
					FlyingBall.getInstance().displaySmall();
					Intent intent = new Intent(mContext, WebviewPageActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("webview_url", floatMenu.getUrl());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				
				// Ids "2" and "3" and webview items are always counted under suffix 0, since they
				// have no dot.
				int count = SpUtils.getIntValue(mContext,"log_" + index + "_0");
				SpUtils.setIntValue(mContext,"log_" + index + "_0", ++count);
			}
		});
		lineLayout.addView(item);
	}

	/**
	 * 显示公告和游戏礼包的红点
	 * 
	 * @param showTweetDot
	 * @param showPackageDot
	 */
	public void displayRedDot(boolean showTweetDot, boolean showPackageDot) {
		Logger.d("display red dot , showTweetDot:" + showTweetDot + ",showPackageDot:" + showPackageDot);
		// A dot view exists only if the matching menu id was built, so otherwise the request is
		// ignored and nothing is persisted. Passing false never hides a dot that is already shown.
		if (showTweetDot && tweetDot != null) {
			tweetDotShowed = true;
			tweetDot.setVisibility(View.VISIBLE);
			SpUtils.setBooleanValue(mContext, "tweet_show", true);
		}
		if (showPackageDot && packageDot != null) {
			packageDotShowed = true;
			packageDot.setVisibility(View.VISIBLE);
			SpUtils.setBooleanValue(mContext, "package_show", true);
		}
	}


}
