/*
 * Downloads one URL to a file on a pooled background thread and reports to a listener on the main
 * thread. start posts STATE_START, then runs download, which writes into dest plus ".tmp" and
 * renames it to dest only after the whole body arrives. A non-zero flag resumes from the temp
 * file's length with a Range header. A 200 reply restarts from zero, while a 206 reply appends.
 * Progress lives in a volatile percentage that the worker writes and other threads read through
 * getProgress.
 */
package cn.dalvotor.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dalvotor.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务: 在后台线程把 url 下载到 dest(先写临时文件, 完成后改名), 进度和状态在主线程回调.
 * flag 为 0 时重新下载, 非 0 时从已下载的临时文件处续传
 */
public class DownloadJob {
    /**
     * Order seen by a listener: START, then zero or more progress calls, then FAILED or COMPLETED,
     * all posted to the main thread.
     */
    public static final int STATE_START = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_COMPLETED = 4;

    private final Context mContext;
    private final String url;
    private final File dest;
    private final int flag;
    private int type;
    private String name;
    private Object tag;
    /**
     * Written only by the download thread; volatile so that getProgress on another thread sees the
     * latest value.
     */
    private volatile int progress;
    private DownloadJobListener listener;
    /**
     * Every listener call goes through this handler, so callbacks run on the main thread whatever
     * thread produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadJob(Context context, String url, File dest, int flag) {
        this.mContext = context;
        this.url = url;
        this.dest = dest;
        this.flag = flag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloadJobListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 下载目录名(按类型区分)
     */
    public String getAttach2() {
        return String.valueOf(type);
    }

    /**
     * 下载任务名称
     */
    public String getAttach3() {
        return name == null ? "" : name;
    }

    public void start() {
        // Without a URL or target file it fails at once, before any START is posted and without
        // using a thread.
        if (url == null || url.length() == 0 || dest == null) {
            Logger.d("download job without url or file: " + url);
            notifyState(STATE_FAILED);
            return;
        }
        notifyState(STATE_START);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                notifyState(download() ? STATE_COMPLETED : STATE_FAILED);
            }
        });
    }

    private boolean download() {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.d("download mkdirs failed: " + parent);
            return false;
        }
        File temp = new File(dest.getAbsolutePath() + ".tmp");
        // Resume offset. For example, a flag of 1 with a 3000-byte temp file asks for bytes 3000
        // onwards; a flag of 0 ignores the temp file and starts at 0.
        long done = (flag != 0 && temp.exists()) ? temp.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = conn.getResponseCode();
            // Only 200 and 206 are accepted; a redirect or error code fails the job, and the temp
            // file is left as it was.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                Logger.d("download " + url + " status " + status);
                return false;
            }
            // A 200 means the server sent the whole file despite any Range, so the count resets
            // and the temp file is opened for overwriting, not appending.
            if (status == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            // Expected final size. For example, 3000 bytes already on disk plus a Content-Length
            // of 7000 gives 10000; an unknown length gives -1.
            long total = conn.getContentLength() < 0 ? -1 : conn.getContentLength() + done;
            InputStream in = conn.getInputStream();
            // Appends only when resuming from a 206; otherwise any earlier temp content is
            // replaced.
            FileOutputStream out = new FileOutputStream(temp, done > 0);
            byte[] buffer = new byte[8192];
            long speedBytes = 0;
            long lastNotify = System.currentTimeMillis();
            int len;
            try {
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    speedBytes += len;
                    // Percentage of the expected size. For example, 2500 of 10000 gives 25; an
                    // unknown total always yields 0.
                    int newProgress = total > 0 ? (int) (done * 100 / total) : 0;
                    long now = System.currentTimeMillis();
                    // && binds tighter than ||, so this fires when the percent changes below 100,
                    // or when a second has passed since the last report. With an unknown size only
                    // the one-second rule ever fires.
                    if (newProgress != progress && newProgress < 100 || now - lastNotify >= 1000) {
                        // Capped at 99, so 100 is reported only after the rename succeeds.
                        progress = Math.min(newProgress, 99);
                        notifyDownloading(speedBytes);
                        // speedBytes counts bytes since the last report, which is what the
                        // listener receives as the speed.
                        speedBytes = 0;
                        lastNotify = now;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // An existing dest is removed first because renameTo may not replace it; if either
            // step fails the job reports FAILED and the temp file stays.
            if (dest.exists() && !dest.delete()) {
                return false;
            }
            if (!temp.renameTo(dest)) {
                return false;
            }
            progress = 100;
            // Final progress report at 100, sent before the COMPLETED state that start posts once
            // download returns.
            notifyDownloading(speedBytes);
            return true;
        } catch (Exception e) {
            Logger.d("download " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notifyDownloading(final long speed) {
        // Copied into a local so the posted runnable uses the listener that was set at this
        // moment; nothing is posted when none is set.
        final DownloadJobListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onDownloading(DownloadJob.this, speed);
            }
        });
    }

    private void notifyState(final int state) {
        final DownloadJobListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onDownloadStateChanged(DownloadJob.this, state);
            }
        });
    }
}
