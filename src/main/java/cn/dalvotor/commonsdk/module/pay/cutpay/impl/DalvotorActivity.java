/*
 * Shows a payment page in a WebView loaded from the "url" intent extra, sent with a "User-Agent:
 * Android" header. The WebViewClient intercepts each navigation. A URL with the app-pay scheme
 * prefix, or one accepted by parseScheme, goes to an external app through ACTION_VIEW, and the
 * activity then finishes; any other URL loads in place. The page can also end the activity by
 * calling PayConfirm on the script object "webView". The close button finishes with result code 1.
 */
package cn.dalvotor.commonsdk.module.pay.cutpay.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.dalvotor.commonsdk.util.UIUtil;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DalvotorActivity extends Activity {

	WebView webview;
	String url;
	ImageView button_close;
	private Activity activity;
	private String TAG = "dalvotor_common";
	Map<String, String> dalvotorExtraHeaders = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are found by name at run time; getIdentifier yields 0 when this package has no
		// resource of that name.
		int rid = this.getResources().getIdentifier("dalvotor_commonsdk_cut",
				"layout", this.getPackageName());
		setContentView(rid);
		this.url = this.getIntent().getStringExtra("url");
		this.activity = this;
		int webviewid = this.getResources().getIdentifier("dalvotor_webview", "id",
				this.getPackageName());
		this.webview = (WebView) this.findViewById(webviewid);

		int dalvotor_img_btn_close = this.getResources().getIdentifier(
				"dalvotor_img_btn_close", "id", this.getPackageName());
		this.button_close = (ImageView) this.findViewById(dalvotor_img_btn_close);
		button_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1 marks a close by the button; the other finish paths set no result,
				// so the caller gets the default canceled code.
				setResult(1);
				finish();
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				FLogger.d(TAG, "准备加载:" + url);

				// The prefix is assembled from pieces; a matching URL is opened by whatever
				// installed app handles that scheme.
				String _wx_scheme = "wei" + "xin:/" + "/wa" + "p/" + "p" + "ay?";
				if (url.startsWith(new String(_wx_scheme))) {
					// 微信h5支付

					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						finish();
					} catch (Exception e) {
						// A missing handler is recognized only by its message text, and the page
						// then closes with no toast; other failures show a toast and are logged.
						if (e.getMessage().contains("No Activity found")) {
							finish();
							return true;
						}
						UIUtil.toastShortOnMain(activity, "支付异常");
						finish();
						FLogger.Ex(TAG, e);
					}
					// Returning true tells the WebView the URL is handled, so it does not load it.
					return true;
				}
				// 支付宝h5支付

				if (parseScheme(url)) {
					FLogger.d(TAG, "准备调起支付宝..");
					// 处理scheme，跳转支付宝客户端
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));

						startActivity(intent);
						finish();
					} catch (final Exception e) {
						// Here a missing handler shows an install hint instead; any other
						// exception is logged before the general error toast.
						if (e.getMessage().contains("No Activity found")) {
							UIUtil.toastShortOnMain(activity,
									"支付宝未安装或者版本太低.");
							finish();
							return true;
						} else {
							FLogger.Ex(TAG, e);
						}
						UIUtil.toastShortOnMain(activity, "支付异常");
						finish();
						return true;
					}
				}

				// False lets the WebView load the URL itself.
				return false;

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}

		});

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
					return super.onJsAlert(view, url, message,
							result);
			}
		});
		WebSettings setting = webview.getSettings();
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 this mode lets some http subresources load inside an https page.
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// 设置是否启用web缓存
		setting.setAppCacheEnabled(true);
		setting.setDatabaseEnabled(true);

		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setUseWideViewPort(true);
		setting.setDomStorageEnabled(true);
		// Every resource is fetched from the network, even though app cache and database storage
		// are enabled above.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setDisplayZoomControls(false);
		setting.setAllowFileAccess(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setLoadWithOverviewMode(true);

		// 设置可以访问文件
		setting.setDefaultTextEncodingName("utf-8");
		setting.setAllowFileAccess(true);

		// Only methods marked @JavascriptInterface, here PayConfirm, are callable from page script
		// on API 17 and later.
		DalvotorJS dalvotorJS = new DalvotorJS(this);
		// 供web端进行调用
		webview.addJavascriptInterface(dalvotorJS, "webView");
		dalvotorExtraHeaders.put("User-Agent", "Android");
		webview.loadUrl(url, dalvotorExtraHeaders);
	}

	public class DalvotorJS {

		private Activity mContext;

		public DalvotorJS(Activity c) {
			mContext = c;

		}

		/**
		 * 支付成功的回调接口
		 */
		@JavascriptInterface
		public void PayConfirm() {
			FLogger.d(TAG, "PayConfirm");
			// Closes the hosting activity without setting a result.
			mContext.finish();
		}

	}

	public boolean parseScheme(String url) {
		if (url.startsWith("alipays:") || url.startsWith("alipay")
				|| url.startsWith("https://mclient.alipay.com")) {
			return true;
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
				&& url.contains("platformapi")
				&& url.contains("startapp")) {
			return true;
		}

		return false;
	}

	/**
	 * Parses an intent: URI, adds the BROWSABLE category and clears the component so the system
	 * resolves it as it would a link; any failure is only printed.
	 */
	private void startAlipayActivity(String url) {
		Intent intent;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
