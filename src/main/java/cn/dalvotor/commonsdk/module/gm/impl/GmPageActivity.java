/*
 * Shows the web page whose URL arrives in the "gm_url" intent extra inside a WebView. The layout
 * and every view are looked up by resource name in the host package. The back button and the
 * system back key walk the WebView history before finishing, while the close icon finishes at
 * once. The WebViewClient sends tel: links to an external app and decides which http(s)
 * navigations the WebView loads itself. The WebChromeClient shows a shortened page title and opens
 * an image picker, whose result returns through onActivityResult to the callback stored when the
 * picker was opened.
 */
package cn.dalvotor.commonsdk.module.gm.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalvotor.sdk.util.Logger;

public class GmPageActivity extends Activity {

    private String url;
    private WebView gmWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("gm_url");
        Logger.d(url);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(this.getResources().getIdentifier("zjwl_common_webview_page","layout", getPackageName()));
        Button back = findViewById(this.getResources().getIdentifier("zjwl_webview_back","id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                doFinish();
            }
        });

        // Assigned before initGMWebView so that onReceivedTitle finds the view already set.
        titleView = findViewById(this.getResources().getIdentifier("zjwl_webview_title","id", getPackageName()));
        ImageView close = findViewById(this.getResources().getIdentifier("zjwl_close","id", getPackageName()));
        close.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initGMWebView(this);
    }

    private TextView titleView;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initGMWebView(Context context){
        gmWebView = (WebView)findViewById(this.getResources().getIdentifier("webview","id", getPackageName()));
        gmWebView.setVisibility(View.VISIBLE);
        gmWebView.getSettings().setJavaScriptEnabled(true);
        gmWebView.getSettings().setDomStorageEnabled(true);

        gmWebView.setVerticalScrollBarEnabled(true);
        gmWebView.getSettings().setSupportZoom(true);
        gmWebView.getSettings().setSaveFormData(true);
        gmWebView.getSettings().setSavePassword (true);
        gmWebView.getSettings().setJavaScriptEnabled(true);
        gmWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        gmWebView.getSettings().setDomStorageEnabled(true);
        gmWebView.getSettings().setDatabaseEnabled(true);

        gmWebView.getSettings().setDatabasePath(context.getCacheDir().getAbsolutePath());

        // The condition only holds above API 21, where http sub-resources on an https page are
        // blocked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            gmWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        gmWebView.loadUrl(url);
        gmWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("onPageFinished");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Describes the element last touched; it is UNKNOWN_TYPE when the navigation did
                // not come from a tapped link, such as a redirect or a script.
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();

                Logger.d("hitTestResult = " + hitTestResult);
                Logger.d("url = " + url);
                // Returning true tells the WebView the app handled the URL and it must not load
                // it; false lets the WebView load it itself. A tel: URL goes to an ACTION_VIEW
                // intent, and any scheme other than tel, http or https also returns true, so
                // nothing is loaded for it.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // On the first page, where there is no history, http(s) navigations are left
                    // to the WebView. With history, unknown hit types and links whose extra
                    // contains "support.example" are also left to it, and any other link is loaded
                    // explicitly before true is returned.
                    if(view.canGoBack() && hitTestResult != null) {
                        if( hitTestResult != null){
                            if(hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE){
                                return false;
                            }

                            if(hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("support.example")){
                                return false;
                            }
                        }

                        view.loadUrl(url);
                    }else {
                        Logger.d("!view.canGoBack()");
                        return false;
                    }


                }
                return true;
            }
        });

        gmWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // These legacy chooser entry points take a single-Uri callback and all share
            // openFileChooserImpl.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String fileType, String capture) {
                openFileChooserImpl(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true commits the app to calling filePathCallback later, which
                // onActivityResult does with the picked image or an empty array.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                Logger.d("webview title:"+view.getTitle());
                // When offline, the label shows the network-error text whatever the page title is.
                if(!isNetworkConnected(view.getContext())){
                    titleView.setText("网络异常");
                }else {
                    if(titleView != null && !TextUtils.isEmpty(view.getTitle())){

                        String tit = view.getTitle();
                        String titAfter = null;
                        // Titles over 10 characters are cut. For example, a 14-character title
                        // becomes its first 10 characters plus "...", 13 in total.
                        if(tit.length() > 10){
                            titAfter = tit.substring(0,10) + "...";
                        }else {
                            titAfter = tit;
                        }
                        titleView.setText(titAfter);
                    }
                }


            }

        });

    }

    // file upload callback used by openFileChooser
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Keeps the callback until onActivityResult answers request code 1 with the picked image.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        GmPageActivity.this.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    // file upload callback used by onShowFileChooser
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

    }



    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d("webview onActivityResult");
        // Results are ignored entirely while the WebView is missing.
        if (gmWebView != null){
            if (requestCode == FILECHOOSER_RESULTCODE) {
                Logger.d("onActivityResult FILECHOOSER_RESULTCODE");
                if (null == mUploadMessage) return;
                // A cancelled pick or a missing intent passes null, which still completes the
                // page's pending request.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                // Cleared so a later result cannot deliver to a callback that has already been
                // answered.
                mUploadMessage = null;
            } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                Logger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
                if (null == mUploadMessageForAndroid5) return;
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                // An empty array rather than null is delivered when nothing was picked.
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Shared by the back button and the back key: step back in page history if possible, otherwise
     * close the activity.
     */
    private void doFinish(){
        if(gmWebView != null && gmWebView.canGoBack()){
            gmWebView.goBack();
        }else {
            finish();
        }

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false; a network that is still connecting already counts as
        // connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }
}
