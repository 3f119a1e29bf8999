/*
 * Wraps a ProgressWebView that has JavaScript enabled, UTF-8 as its default text encoding and form
 * data and passwords saved, added so it takes the space left in this layout. loadUrl forwards
 * straight to it.
 */
package cn.dalvotor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewPage extends LinearLayout {
    public ProgressWebView webView;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private Activity activity;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    TextView titleTextView;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public WebViewPage(Context context) {
        super(context);
        initUI(context);
    }


    /**
     * Called from the constructor, so webView exists as soon as the page is built and loadUrl can
     * use it.
     */
    protected void initUI(Context context) {
        webView = new ProgressWebView(context);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setSupportZoom(false);// 可否缩放整个页面
        webView.getSettings().setSaveFormData(true);// 是否存记表单
        webView.getSettings().setSavePassword(true);// 是否保存密码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);// 开启js支持
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 with a zero-content height lets the web view take the space left along the
        // layout's orientation.
        margin.weight = 1;
        addView(webView, margin);
    }

    public void setTitleTextView(TextView textView){
        this.titleTextView=textView;
    }

    public void loadUrl(String url){
        webView.loadUrl(url);
    }
}
