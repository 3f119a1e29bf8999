/*
 * Web view that lays a horizontal progress bar along its top edge and feeds page loading into it
 * and into an optional title TextView. Both constructors build the bar, add it as a child and
 * install the inner clients plus a download listener, so either way of building the view ends up
 * wired the same. The chrome client passes load progress to setProgressBarProgress, which hides
 * the bar at 100. It passes each received title to setTitle(String), which writes only once
 * setTitle(TextView) has given it a target. The view client routes URL overrides through
 * overrideUrlLoading, and onScrollChanged keeps the bar's absolute position matched to the scroll
 * offset.
 */
package cn.dalvotor.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dalvotor.sdk.util.DimensionUtil;
import cn.dalvotor.sdk.util.Logger;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;

public class ProgressWebView extends WebView {
    private static final String TAG = "ProgressWebView";
    private TextView titleTextView;
    /**
     * Public so callers can style the bar directly; setProgressBarProgress and onScrollChanged use
     * it without a null check, which holds because both constructors assign it.
     */
    public ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params: full width, a height of 6 taken as raw pixels here, placed at
        // x=0, y=0; onScrollChanged later moves this origin.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0,
                0));
        addView(progressbar);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        // Downloads are not handled in the view; the URL is handed to whatever activity accepts
        // ACTION_VIEW for it, if any.
        setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public ProgressWebView(Context context) {
        super(context);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Same placement as the attribute constructor, but the height of 6 is converted from dp to
        // pixels first.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(context, 6), 0, 0));
        addView(progressbar);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        // Same ACTION_VIEW hand-off of downloads as in the attribute constructor; with no matching
        // activity the exception is printed and nothing else happens.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches between VISIBLE and GONE; hiding does not last, since the next progress value below
     * 100 makes the bar visible again.
     */
    public void setProgressBarVisible(boolean visible) {
        if (progressbar != null) {
            if (visible) {
                progressbar.setVisibility(VISIBLE);
            } else {
                progressbar.setVisibility(GONE);
            }
        }
    }

    /**
     * Its one change to loading is to send URL overrides to the enclosing view's
     * overrideUrlLoading; history updates are only logged before the default handling.
     */
    private class WebViewClient extends com.tencent.smtt.sdk.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Logger.d(TAG, "doUpdateVisitedHistory url=" + url);
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Loads the URL in this view only when there is back history and a hit-test result, and then
     * returns true; otherwise returns false so the default loading applies.
     */
    public boolean overrideUrlLoading(WebView view, String url) {
        // Any exception from the hit test or the load is printed and ends in false, the same
        // outcome as having no back history.
        try {
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (view.canGoBack() && hitTestResult != null) {
                Logger.d(TAG, "shouldOverrideUrlLoading url=" + url);
                view.loadUrl(url);
                return true;
            } else {
                Logger.d("!view.canGoBack()");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgressBarProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title is read again from view.getTitle() rather than taken from the callback's
            // title argument.
            ProgressWebView.this.setTitle(view.getTitle());
        }
    }

    public void setProgressBarProgress(int progress) {
        Logger.d(" onProgressChanged  + newProgress" + progress);
        // At 100 the bar is hidden; any other value shows a hidden bar again and sets its level,
        // e.g. 40 shows the bar at 40, and a later 100 hides it without setting 100.
        if (progress == 100) {
            progressbar.setVisibility(GONE);
        } else {
            if (progressbar.getVisibility() == GONE) {
                progressbar.setVisibility(VISIBLE);
            }
            progressbar.setProgress(progress);
        }
    }

    public void setTitle(String s) {
        Logger.d("webview title:" + s);
        // Ignored until setTitle(TextView) has been called, and for null or empty text; titles
        // longer than 10 characters are cut, so a 14-character title becomes its first 10
        // characters plus "...".
        if (titleTextView != null && !TextUtils.isEmpty(s)) {
            if (s.length() > 10) {
                s = s.substring(0, 10) + "...";
            }
            titleTextView.setText(s);
        }
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // keep the progress bar pinned to the visible top while the page scrolls
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        // Child positions are in scrolled content coordinates, so setting them to the scroll
        // offsets l and t cancels out the scroll.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setTitle(TextView tvTitle) {
        // Supplies the TextView that setTitle(String) writes into; passing null turns title
        // updates off.
        this.titleTextView = tvTitle;
    }
}
