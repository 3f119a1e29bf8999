/*
 * Builds a "my devices" panel. Construction inflates a layout looked up by resource name, shows
 * the current phone's model with an Apple or Android icon, and starts a background task. That task
 * fetches a JSON array of login devices from the account API and parses it with pareJson into
 * name/time records. Back on the UI thread it appends one inflated row per record to the parent
 * layout, or hides the "more" section when nothing came back. Both icons are loaded once in init
 * and shared by the header and every row.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvotor.sdk.api.ApiClientAccount;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * description: 我的设备
 * </pre>
 */
public class LoginDeviceView extends RelativeLayout {
	int color = 0;
	LayoutInflater layoutInflater;
	private LinearLayout layout;
	private LinearLayout llMore;
	private Drawable drApple;
	private Drawable drAndroid;
	TextView currentDeviceView;

	public LoginDeviceView(Context context) {
		super(context);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginDeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every view and drawable is resolved by name through getIdentifier in the host package, so
	 * the layout and drawable names used here must exist there. Inflating comes first so
	 * findViewById can find children, and the icons are loaded before the task starts so
	 * onPostExecute can use them.
	 */
	private void init(Context context) {
		layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(getResources().getIdentifier("dalvotor_login_device", "layout", getContext()
				.getPackageName()), this);
		currentDeviceView = (TextView) findViewById(getResources().getIdentifier("dalvotor_current_device", "id",
				getContext().getPackageName()));
		layout = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_parent", "id", getContext()
				.getPackageName()));
		llMore = (LinearLayout) findViewById(getResources().getIdentifier("dalvotor_ll_more", "id", getContext()
				.getPackageName()));
		drApple = context.getResources().getDrawable(
				getResources().getIdentifier("dalvotor_login_device_iphone", "drawable", getContext().getPackageName()));
		drAndroid = context.getResources().getDrawable(
				getResources().getIdentifier("dalvotor_login_device_android", "drawable", getContext().getPackageName()));
		ImageView drvice_icon = (ImageView) findViewById(getResources().getIdentifier("dalvotor_drvice_icon", "id",
				getContext().getPackageName()));
		// The model string is used twice: it becomes the header text and it decides the header
		// icon.
		String myDevice = PhoneInfoUtil.getPhoneType();
		if (isAppleDevice(myDevice)) {
			drvice_icon.setImageDrawable(drApple);
		} else {
			drvice_icon.setImageDrawable(drAndroid);
		}
		currentDeviceView.setText(myDevice);
		// Each constructed view sends one request, and its rows are added later when the task
		// finishes.
		new LoadLoginDeviceData().execute();
	}

	/**
	 * 账户中心数据加载
	 * 
	 */
	class LoadLoginDeviceData extends AsyncTask<Void, Void, List<MyDevice>> {
		/**
		 * Runs off the main thread, so the API call does not block the UI. It returns null when
		 * the API returns null or parsing fails.
		 */
		@Override
		protected List<MyDevice> doInBackground(Void... params) {
			// 帐号中心信息
			String json = ApiClientAccount.getInstance(getContext()).loginDevice();

			return pareJson(json);
		}

		@Override
		protected void onPostExecute(List<MyDevice> result) {
			// A null result covers both a missing response and a parse failure. Both cases, and an
			// empty array, hide the "more" block and its divider line.
			if (null == result || result.isEmpty()) {
				llMore.setVisibility(View.GONE);
				findViewById(getResources().getIdentifier("dalvotor_line_more", "id", getContext().getPackageName()))
						.setVisibility(View.GONE);
				return;
			}
			for (int i = 0; i < result.size(); i++) {
				// Each row is inflated without a parent and then added to layout, so rows appear
				// in array order after any children already there.
				View view = layoutInflater.inflate(getResources().getIdentifier("dalvotor_login_device_item", "layout",
						getContext().getPackageName()), null);
				TextView device = (TextView) view.findViewById(getResources().getIdentifier("dalvotor_hint_device", "id",
						getContext().getPackageName()));
				TextView time = (TextView) view.findViewById(getResources().getIdentifier("dalvotor_hint_time", "id",
						getContext().getPackageName()));
				ImageView imageView = (ImageView) view.findViewById(getResources().getIdentifier("dalvotor_icon", "id",
						getContext().getPackageName()));
				device.setText(result.get(i).name);
				time.setText(result.get(i).time);
				if (isAppleDevice(result.get(i).name)) {
					imageView.setImageDrawable(drApple);
				} else {
					imageView.setImageDrawable(drAndroid);
				}
				layout.addView(view);
			}
		}
	}

	/**
	 * Expects a top-level array of objects with string fields "name" and "time". For example,
	 * [{"name":"iPhone X","time":"t"}] gives one MyDevice. A malformed array or a missing key
	 * throws, and the catch returns null for the whole list rather than a partial one.
	 */
	public List<MyDevice> pareJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			List<MyDevice> myDeviceList = new ArrayList<MyDevice>();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				MyDevice myDevice = new MyDevice();
				myDevice.name = item.getString("name");
				myDevice.time = item.getString("time");
				myDeviceList.add(myDevice);
			}
			return myDeviceList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class MyDevice {
		String name;
		String time;
	}

	/**
	 * A case-sensitive substring test on two spellings only. "iPhone 12" matches, "IPHONE" and
	 * "iPad" do not.
	 */
	private boolean isAppleDevice(String deviceName) {
		if (deviceName.contains("iphone") || deviceName.contains("iPhone")) {
			return true;
		}
		return false;
	}

}
