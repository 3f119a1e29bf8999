/*
 * Hosts an H5 payment page in a full-screen WebView and hands payment links over to installed
 * payment apps. onCreate reads the "url" extra and installs a WebViewClient that routes each
 * navigation. A fixed pay-scheme prefix or an Alipay scheme goes out as an ACTION_VIEW intent and
 * closes the activity. Any other URL is first offered to the Alipay PayTask interceptor, and is
 * otherwise loaded with the Referer header kept in wxExtraHeaders. Two static fields keep the last
 * result across instances and are reset on two exit URLs and in onDestroy, and a JavaScript bridge
 * lets the page call into native code.
 */
package cn.dalvotor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.dalvotor.sdk.ui.MyWebView;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ToastUitl;
import cn.dalvotor.commonsdk.util.log.FLogger;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DalvotorH5PActivity extends Activity {
	private Dialog dialog;
	/**
	 * Kept so that anonymous callbacks can pass this activity to the toast helper.
	 */
	private Activity activity;
	private String TAG = "dalvotor_common";

	private LinearLayout rootLayout;
	private MyWebView webview;
	ImageView button_close;
	String url;
	/**
	 * Last result code written by the Alipay H5 callback; it is static, so it outlives the
	 * instance until one of the resets below clears it.
	 */
	static String resule_code="";
	/**
	 * Only ever set to the empty string in this class, alongside resule_code.
	 */
	static String resutl_url="";
	/**
	 * Builds the view tree in code: a vertical root holding one MyWebView sized to match its
	 * parent. It must run before onCreate configures the webview field.
	 */
	private void initView() {

		//整个界面的根Layout
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		//WebView
		webview = new MyWebView(getApplicationContext());

		//WebView铺满整个根Layout
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		//把1个整界面的根Layout加到当前Activity
		rootLayout.addView(webview, layoutParams);
		setContentView(rootLayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which initView calls, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getActionBar() != null) {
            getActionBar().hide(); // hide action bar
        }
		activity = this;
		initView();

		url = getIntent().getStringExtra("url");
		// A missing or empty url extra shows a toast and asks the activity to finish.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "跳转url为空", Toast.LENGTH_SHORT).show();
			finish();
		}
		// The Referer header is set before every loadUrl in this class: here, at the fallback load
		// and at the initial load.
		wxExtraHeaders.put("Referer", "http://pay.vendor-a.example");
		FLogger.d("onCreate url:"+url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				FLogger.d("gowansdk web 准备加载:"+url);
				// A URL with this pay-scheme prefix is handed to the system and the page closes;
				// returning true stops the WebView from loading it itself.
				if (url.startsWith( new String("we" +"ixi"+"n:/"+"/w"+"a"+"p/"+"p"+"ay?"))) {

					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						finish();
					}catch (Exception e){
						// If no app handles the scheme, the page closes quietly; any other failure
						// shows a generic payment error toast first.
						if (e.getMessage().contains("No Activity found")){
							finish();
							return true;
						}
						ToastUitl.ToastMessage(activity,"支付异常");
						finish();
						Logger.d(TAG,e.toString());
					}
					return true;
				}

				// parseScheme picks out Alipay links, which are opened through the installed app
				// instead of inside the page.
				if (parseScheme(url)) {
					Logger.d(TAG, "准备调起支付宝..");
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						finish();
					} catch (Exception e) {
						if (e.getMessage().contains("No Activity found")){
							ToastUitl.ToastMessage(activity,"支付宝未安装或者版本太低.");
							finish();
							return true;
						}
						Logger.d(TAG,e.toString());
						ToastUitl.ToastMessage(activity,"支付异常");
						finish();
						return true;
					}
				} else {
					// Every other URL is offered to the Alipay SDK, which reports whether it took
					// over the payment and later delivers the outcome to the callback.
					PayTask task = new PayTask(DalvotorH5PActivity.this);
					// 调用H5支付接口, 返回值表示是否成功拦截到交易
					boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
						@Override
						public void onPayResult(final H5PayResultModel result) {
							String url=result.getReturnUrl();
							Logger.d("getReturnUrl:"+url+" resultCode:"+result.getResultCode());

							resule_code=result.getResultCode();

							// Codes 6001 and 9000, or a return URL containing wap_return, close
							// the page; any other code leaves it open.
							if(result.getResultCode().equals("6001")){
								finish();
							}
							if(result.getResultCode().equals("9000")){
								finish();
							}
							if(url.contains("wap_return")){
								finish();
							}
						}
					});

					// Because the method returns true at the end, the default load is suppressed,
					// so a URL the SDK declines has to be loaded here explicitly.
					if(!isIntercepted) {
						// 拦截失败则使用loadurl
						wxExtraHeaders.put("Referer", "http://pay.vendor-a.example");
						view.loadUrl(url, wxExtraHeaders);
					}
				}
				// These two return URLs end the flow and clear both static fields. The check runs
				// after the routing above, so the intent or intercept attempt has already
				// happened.
				if (url.equals("http://pay.vendor-b.example/%E8%8B%B1%E9%9B%84%E8%AE%AD%E7%BB%83%E5%B8%88")
					||url.contains("http://pay.vendor-a.example/%E8%8B%B1%E9%9B%84%E8%AE%AD%E7%BB%83%E5%B8%88")
					){
					resutl_url="";
					resule_code="";
					finish();
				}

				// Always true: each navigation is handled here, by an intent, by the SDK or by an
				// explicit loadUrl.
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
				return super.onJsAlert(view,url,message,result);
			}

		});
		// JavaScript and DOM storage serve the H5 page and the bridge; LOAD_NO_CACHE makes every
		// load come from the network.
		WebSettings s = webview.getSettings();
		s.setAppCacheEnabled(true);
		s.setDatabaseEnabled(true);
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setUseWideViewPort(true);
		s.setDomStorageEnabled(true);
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		s.setDisplayZoomControls(false);
		s.setAllowFileAccess(true);
		s.setBuiltInZoomControls(true);
		s.setSupportZoom(true);
		s.setLoadWithOverviewMode(true);
		s.setDefaultTextEncodingName("utf-8");
		s.setAllowFileAccess(true);
		DalvotorJS sdkJS=new DalvotorJS(this);
		// Page scripts see this object as window.dalvotorWapPay, and only its @JavascriptInterface
		// methods can be called.
		webview.addJavascriptInterface(sdkJS,"dalvotorWapPay"
		);
		wxExtraHeaders.put("Referer", "http://pay.vendor-a.example");
		webview.loadUrl(url, wxExtraHeaders);
	}


	/**
	 * Extra headers for each loadUrl. As a field initializer it exists before onCreate writes the
	 * Referer into it.
	 */
	Map<String, String> wxExtraHeaders = new HashMap<String, String>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resutl_url="";
		resule_code="";

		if (webview != null) {
			webview.removeAllViews();
			try {
				webview.destroy();
			} catch (Throwable e) {
			}
			webview = null;
		}
	}

	/**
	 * 判断是否为支付宝h5支付跳转
	 *
	 * @param url
	 * @return
	 */
	public boolean parseScheme(String url) {
		if (url.startsWith("alipays:") || url.startsWith("alipay")) {
			return true;
		} else if (Build.VERSION.SDK_INT > 23
			&& url.contains("platformapi")
			&& url.contains("startapp")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 从url中提取scheme启动支付宝
	 *
	 * @param url
	 */
	private void startAlipayActivity(String url) {
		try {
			// Turns an intent: URI into an Intent. Clearing the component leaves the system to
			// resolve the target from its action and data, limited to browsable activities.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Bridge methods that page JavaScript calls. These calls arrive on a WebView background
	 * thread, not on the UI thread.
	 */
	public class  DalvotorJS{
		private Activity mContext;

		public DalvotorJS(Activity context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void nativeMethod(String v, String param){
			// Logs param only when v is "1"; other values do nothing.
			if("1".equals(v)){
				Logger.d("nativeMethodData"+": " + param);
			}
		}

		@JavascriptInterface
		public int hasAliPaySdk() {
			FLogger.d("hasAliPaySdk");
			// Always answers 1; the Alipay SDK classes are linked directly into this activity.
			return 1;
		}


		@JavascriptInterface
		public void getSDKOrderInfo(String jsData) {
			try {
				// 通过反射调用广告模块的订单查询
				Class ApiAdvertOrder = Class.forName("cn.dalvotor.commonsdk.module.advert.AdvertOrderApi");
				Method aliPayMethod = ApiAdvertOrder.getDeclaredMethod("queryOrder" ,Context.class);
				// The null receiver requires queryOrder(Context) to be static.
				aliPayMethod.invoke(null,mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
