/*
 * Shows one web page, whose URL comes from the launching intent's "webview_url" extra, inside a
 * ProgressWebView added to the layout's container. onCreate checks the URL, sets up the window and
 * header buttons, then calls initProgressWebView. That method configures the settings, loads the
 * page or an offline message, and installs the link and chrome clients. When the page asks for a
 * file, a chooser is started for a result, and the pending callback waits in a field until
 * onActivityResult hands the chosen Uri back. A JavaScript bridge returns user data to pages, and
 * back navigation walks the web history before closing.
 */
package cn.dalvotor.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalvotor.sdk.api.ApiClient;
import cn.dalvotor.sdk.api.Constants;
import cn.dalvotor.sdk.ui.ProgressWebView;
import cn.dalvotor.sdk.util.Logger;
import cn.dalvotor.sdk.util.ResIdManger;
import cn.dalvotor.sdk.util.ToastUitl;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebviewPageActivity extends Activity{

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to pick which
	 * callback field gets the answer, so the two values must differ.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1;
	public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	private ProgressWebView progressWebView;
	private TextView titleView;
	private String url;
	
	/**
	 * Pending chooser callbacks: each is set when a chooser opens and cleared after its one
	 * answer, and a result with no pending callback is ignored.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	protected ValueCallback<Uri> uploadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

		Intent intent = getIntent();
		url = intent.getStringExtra("webview_url");

		// A missing or empty extra finishes the activity before any view exists, which is why
		// onActivityResult and onDestroy check progressWebView for null.
		if(TextUtils.isEmpty(url)){
			ToastUitl.ToastMessage(WebviewPageActivity.this,"url为空");
			finish();
			return;
		}
		Logger.d(url);

		try{
			// Inside a try so that a failure to set the acceleration flag only prints a stack
			// trace and the page still opens.
			if(Build.VERSION.SDK_INT >= 11) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Android requires requestWindowFeature before setContentView, so this order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResIdManger.getResId(this, "layout", "dalvotor_webview_page"));

		// Views are found by resource name through ResIdManger instead of generated R constants.
		Button back = (Button) this.findViewById(ResIdManger.getResId(this, "id", "dalvotor_webview_back"));
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back steps through the page history first and finishes only when there is none;
				// the close icon below finishes at once.
				doFinish();
			}
			
		});
		titleView = (TextView) this.findViewById(ResIdManger.getResId(this, "id", "dalvotor_webview_title"));

		ImageView close = (ImageView) this.findViewById(ResIdManger.getResId(this, "id", "dalvotor_close"));
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebviewPageActivity.this.finish();
			}
		});

		initProgressWebView(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initProgressWebView(final Context context) {
		progressWebView = new ProgressWebView(this);
		progressWebView.setProgressBarVisible(false);//不显示进度条
		progressWebView.setVerticalScrollBarEnabled(true);
		progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Hands a JavaScriptImp instance to page scripts under the global name KKKSDK; getUserInfo
		// is the method it offers them.
		progressWebView.addJavascriptInterface(new JavaScriptImp(), "KKKSDK");

		FrameLayout frameLayout = (FrameLayout) this.findViewById(ResIdManger.getResId(this, "id", "dalvotor_webview_container"));
		frameLayout.addView(progressWebView);

		WebSettings settings = progressWebView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setSaveFormData(true);
		settings.setSavePassword(true);

		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		// The app cache has no size cap, and the cache, database and geolocation stores live in
		// app-private directories (getDir mode 0 is MODE_PRIVATE).
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setAppCachePath(this.getDir("appcache", 0).getPath());
		settings.setDatabasePath(this.getDir("databases", 0).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// createInstance must run before getInstance; sync then pushes cookies to storage.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();



		// Connectivity is checked only here: when offline, an inline message is shown instead of
		// the URL, and nothing reloads later.
		if(ApiClient.isNetworkConnected(this)){
			Log.d("dalvotor","134:   "+url);
			progressWebView.loadUrl(url);
		} else{
			progressWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);
		}

		progressWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
				super.onPageStarted(webView, url, bitmap);
				Logger.d("onPageStarted");
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				Logger.d("onPageFinished");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means this client handled the URL, and false lets the view load
				// it itself; any scheme other than tel, http or https falls through to true and is
				// not loaded.
				WebView.HitTestResult result = view.getHitTestResult();
				Logger.d("hitTestResult = " + result);
				Logger.d("url = " + url);
				// tel links go to an ACTION_VIEW activity such as a dialer; if none exists, the
				// error is only logged.
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("http:") || url.startsWith("https:")){
					// An http(s) link is left to the view when there is no back history, no hit
					// result, an unknown hit type, or a hit target containing the fixed host in
					// the check below; in every other case it is loaded here with loadUrl.
					if (!view.canGoBack() || result == null) {
						Logger.d("!view.canGoBack()");
						return false;
					}
					if (null != result) {
						if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
							return false;
						}
						if(result.getExtra() != null && result.getExtra().contains("gm.dalvotor8.com")){
							return false;
						}
					}
					view.loadUrl(url);
				}

				return true;
			}

		});
		progressWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView webView, int progress) {
				super.onProgressChanged(webView, progress);
			}

			//For Android  >= 4.1
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
				// Path for the single-Uri callback, answered under FILECHOOSER_RESULTCODE.
				openFileChooserImpl(uploadMsg);
			}

			// For Android >= 5.0
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Returning true promises the view that the callback will be answered later, which
				// onActivityResult does.
				openFileChooserImplForAndroid5(filePathCallback);
				return true;
			}

			@Override
			public void onReceivedTitle(WebView webView, String s) {
				super.onReceivedTitle(webView, s);
				Logger.d("webview title:"+webView.getTitle());
				// Titles longer than 10 characters are cut to 10 and given "...", so a
				// 15-character title shows 13 characters; when offline, an error text replaces
				// whatever title the page reports.
				if(ApiClient.isNetworkConnected(webView.getContext())){
					if(titleView != null && !TextUtils.isEmpty(webView.getTitle())){
						String title = webView.getTitle();
						if(title.length()>10){
							title = title.substring(0,10);
							title += "...";
						}
						titleView.setText(title);
					}
				}else{
					titleView.setText("网络异常");
				}

			}
		});
	}

	// 3.0 +
	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		Logger.d("open FileChooser");
		// Kept for onActivityResult, which answers it once and clears it.
		mUploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(
				Intent.createChooser(intent, "File Chooser"),
				FILECHOOSER_RESULTCODE);
	}

	// 5.0 +
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		Logger.d("open FileChooser For Android5");
		mUploadMessageForAndroid5 = uploadMsg;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("*/*");
		// Wraps the content intent in ACTION_CHOOSER with EXTRA_INTENT and EXTRA_TITLE, which
		// gives the same chooser as Intent.createChooser on the other path.
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
		startActivityForResult(chooserIntent,
				FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		Logger.d("webview onActivityResult");
		if(null == progressWebView) return ;
		if (requestCode == FILECHOOSER_RESULTCODE) {
			Logger.d("onActivityResult FILECHOOSER_RESULTCODE");
			if (null == mUploadMessage)
				return;
			// A cancelled pick or one with no data gives null, which tells the page that no file
			// was chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
			Logger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
			if (null == mUploadMessageForAndroid5)
				return;
			Uri result = (intent == null || resultCode != RESULT_OK) ? null
					: intent.getData();
			// The array callback reports "no file" as an empty array rather than null.
			if (result != null) {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
			} else {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] {  });
			}
			mUploadMessageForAndroid5 = null;
		}
	}

	@Override
	public void onBackPressed() {
		doFinish();
	}

	/**
	 * Bridge object handed to the page; the page reaches its annotated methods through the KKKSDK
	 * name.
	 */
	public class JavaScriptImp{
		
		/**
		 * Answers only the platform server's own pages: a page the view was led to elsewhere gets "".
		 */
		@JavascriptInterface
		public String getUserInfo(){
			String userJson = "";
			// The user data is given only to pages on the platform host; any other page, missing
			// role data, or a JSON error gives "".
			if(DalvotorService.roleData != null && isPlatformPage()){
				try {
					// Parses roleData's text into a new JSONObject, so adding userId and userName
					// never changes the shared roleData; when there is no session, only the role
					// fields are returned.
					JSONObject userInfo = new JSONObject(DalvotorService.roleData.toString());
					if(DalvotorService.mSession != null){
						userInfo.put("userId", DalvotorService.mSession.sessionId);
						userInfo.put("userName", DalvotorService.mSession.userName);
					}
					userJson = userInfo.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Logger.d("android to js value :" + userJson);
			return userJson;
		}
		
		public void copy(){
			
		}
		
	}

	/**
	 * Whether the shown page is on the platform server's host; the web view is asked on the main
	 * thread, as a web view must be.
	 */
	private boolean isPlatformPage(){
		// Wraps getUrl in a FutureTask and posts it with runOnUiThread, so get() blocks the
		// calling thread until the main thread has run it; on the main thread itself,
		// runOnUiThread runs it at once.
		FutureTask<String> shown = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() {
				return progressWebView.getUrl();
			}
		});
		runOnUiThread(shown);
		try {
			// Only hosts are compared, so scheme, port and path don't matter; a null host, or any
			// exception such as a missing URL, gives false.
			String host = Uri.parse(shown.get()).getHost();
			return host != null && host.equals(Uri.parse(Constants.BASIC_GAMECENTER_URL).getHost());
		} catch (Exception e) {
			return false;
		}
	}
	
	private void doFinish(){
		if(progressWebView != null && progressWebView.canGoBack()){
			progressWebView.goBack();
		}else{
			WebviewPageActivity.this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early because of an empty URL.
		if(progressWebView != null){
			progressWebView.destroy();
		}
	}
		
}
