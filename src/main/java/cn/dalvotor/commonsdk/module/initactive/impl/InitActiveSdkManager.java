/*
 * Decides whether to report SDK activation and records that it happened in two places: the
 * "activate" preference flag and a JSON file keyed by activeRule. getInstance must run before
 * sdkActive, since it captures the activity and builds the key that sdkActive and saveInJson use.
 * When external storage is mounted and writable, sdkActive checks the file first and then the
 * preference. If the file lacks the key but the preference is "true", the key is copied into the
 * file and nothing is reported; otherwise sdkActiveReport sends the request on a network thread
 * and then sets both records.
 */
package cn.dalvotor.commonsdk.module.initactive.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo;
import cn.dalvotor.commonsdk.httpdns.ApiClient;
import cn.dalvotor.commonsdk.util.PermissionUtil;
import cn.dalvotor.commonsdk.util.SpUtils;
import cn.dalvotor.commonsdk.util.log.FLogger;
import cn.dalvotor.commonsdk.util.thread.pool.NetWorkThreadManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于sdk激活
 *
 */
public class InitActiveSdkManager {

	private static InitActiveSdkManager initSdkManager;
	private static Activity activity;
	// 存到文件里的规则
	static String activeRule;

	/**
	 * Only the first call stores its activity and computes activeRule from package name plus
	 * channel id; later calls return the same instance and ignore their argument.
	 */
	public static InitActiveSdkManager getInstance(Activity act) {
		if (initSdkManager == null) {
			initSdkManager = new InitActiveSdkManager();
			activity = act;
			activeRule = activity.getPackageName() + CommonSdkClientConfigInfo.getInstance(activity).getChannelId();
		}
		return initSdkManager;
	}

	/**
	 * sdk激活
	 */
	public void sdkActive() {
		// 外存未挂载
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without mounted storage the JSON file cannot be read, so only the preference flag
			// decides whether to report.
			if (!SpUtils.getStringValue(activity, "activate").equals("true")) {
				sdkActiveReport(activity);
			}
			return;
		}
		// 外存可用
		if (PermissionUtil.checkPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (TextUtils.isEmpty(SpUtils.getInFileValue())) {
				// 文件不存在
				JSONObject jb = new JSONObject();
				try {
					jb.put(activeRule, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (SpUtils.getStringValue(activity, "activate").equals("true")) {
					// 在xml里取到激活过，则放入json里，不在上报激活信息
					SpUtils.saveInFileValue(jb.toString(), activity);
				} else {
					// 在xml里中没取到激活信息，则上报
					sdkActiveReport(activity);
				}

			} else {
				// 文件存在
				try {
					// If the stored text is not valid JSON, the exception is printed and neither a
					// report nor a write happens.
					JSONObject jb = new JSONObject(SpUtils.getInFileValue());
					// Only the key's presence counts: an entry stored as false still suppresses
					// reporting.
					if (!jb.has(activeRule)) {
						// 文件中没有记录
						if (SpUtils.getStringValue(activity, "activate")
								.equals("true")) {
							jb.put(activeRule, true);
							// 在xml里取到激活过，则放入json里，不在上报激活信息
							SpUtils.saveInFileValue(jb.toString(), activity);
						} else {
							// 在xml里没有激活记录，则上报
							sdkActiveReport(activity);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// 外存不可用，但有可能有激活记录
			if (!SpUtils.getStringValue(activity, "activate").equals("true")) {
				sdkActiveReport(activity);
			}
		}

	}

	private void sdkActiveReport(final Activity activity) {
		NetWorkThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// No response is checked here; both records are set as soon as this call returns.
				ApiClient.getInstance(activity).sdkActive(new HashMap<String, String>());
				FLogger.d("sdk act");
				SpUtils.setStringValue(activity, "activate", "true");
				saveInJson(true, activity);
			}
		});
	}

	/**
	 * Adds the key only when it is absent, leaving other entries untouched; with no mounted
	 * storage or no write permission, only the preference flag records activation.
	 */
	private void saveInJson(boolean islogin, Context context) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}
		if (!PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return;
		}
		if (TextUtils.isEmpty(SpUtils.getInFileValue())) {
			// 文件不存在
			JSONObject jb = new JSONObject();
			try {
				jb.put(activeRule, islogin);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SpUtils.saveInFileValue(jb.toString(), context);
		} else {
			// 文件存在
			try {
				JSONObject jb = new JSONObject(SpUtils.getInFileValue());
				if (!jb.has(activeRule)) {
					// 文件中没有记录
					jb.put(activeRule, islogin);
					SpUtils.saveInFileValue(jb.toString(), context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
