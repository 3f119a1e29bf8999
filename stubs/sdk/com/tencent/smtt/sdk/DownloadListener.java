// Stand-in for the X5 download listener (com.tencent.smtt.sdk.DownloadListener): Android's own DownloadListener.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
