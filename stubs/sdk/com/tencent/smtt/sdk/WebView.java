// Stand-in for the X5 web view (com.tencent.smtt.sdk.WebView): Android's own WebView renders;
// the X5 clients and callbacks used with it are subclasses of Android's own (see WebViewClient).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the X5 SDK, where WebView extends FrameLayout, this one is an android.webkit.WebView.
 */
public class WebView extends android.webkit.WebView {
    private WebSettings settings;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The X5 settings type over this view's Android settings. */
    @Override
    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(super.getSettings());
        }
        return settings;
    }
}
