/*
 * Passes a charge request or a third-party login straight to ApiClient and hands the raw response
 * string to the caller's ApiExposeCallBack unchanged. Neither call decrypts the response or checks
 * the session before sending.
 */
package cn.dalvotor.sdk;

import android.app.Activity;

import cn.dalvotor.sdk.api.ApiCallBack;
import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.ApiExposeCallBack;

import org.json.JSONObject;

public class SdkExposeApi {
	public static void sdkCharge(final Activity activity, JSONObject jsonObject, final ApiExposeCallBack apiExposeCallBack) {
		ApiClient.getInstance(activity).charge(jsonObject, new ApiCallBack() {

			@Override
			public void onFinish(String result) {
				apiExposeCallBack.onFinish(result);
			}
		});

	}

	public static void sdkLogin(final Activity activity, String thirdid, String refreshToken, String accesstoken, final ApiExposeCallBack apiExposeCallBack) {
		ApiClient.getInstance(activity).platformlogin(thirdid, refreshToken, accesstoken, new ApiCallBack() {
			@Override
			public void onFinish(String result) {
				apiExposeCallBack.onFinish(result);
			}
		});
	}

}
