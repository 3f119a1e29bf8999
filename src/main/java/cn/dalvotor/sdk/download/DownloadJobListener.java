package cn.dalvotor.sdk.download;

/**
 * 下载任务监听, 在主线程回调
 */
public interface DownloadJobListener {
    /**
     * 下载中, downloadSpeed 为本次回调间隔内下载的字节数
     */
    void onDownloading(DownloadJob downloadJob, long downloadSpeed);

    /**
     * 状态变化, 见 DownloadJob.STATE_*, 4 为下载完成
     */
    void onDownloadStateChanged(DownloadJob downloadJob, int state);
}
