/*
 * Holds the one thread pool that runs background work such as DownloadJob downloads. The single
 * lazily created instance hands each Runnable to a cached pool, which reuses idle threads and
 * starts new ones as needed.
 */
package cn.dalvotor.sdk.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池. 线程数不设上限, 空闲线程自动回收
 */
public class ThreadManager {
    private static ThreadManager instance;
    /**
     * A cached pool starts a thread whenever none is idle, so tasks are never queued behind each
     * other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
