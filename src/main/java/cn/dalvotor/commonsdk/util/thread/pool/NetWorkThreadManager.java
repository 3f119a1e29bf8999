/*
 * Runs network tasks on one lazily created, process-wide cached thread pool. Tasks enter through
 * execute, which wraps each one so that a RuntimeException is logged instead of reaching the pool
 * thread.
 */
package cn.dalvotor.commonsdk.util.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.dalvotor.commonsdk.util.log.FLogger;

/**
 * 网络请求线程池：按需创建线程，空闲 60 秒回收
 */
public class NetWorkThreadManager {

    private static volatile NetWorkThreadManager instance;

    private final ExecutorService executor;

    private NetWorkThreadManager() {
        final AtomicInteger count = new AtomicInteger();
        // Zero core threads plus a SynchronousQueue mean no task waits: each one goes to an idle
        // thread or starts a new one with no upper limit, and threads idle for 60 seconds exit.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "dalvotor-net-" + count.incrementAndGet());
                // Daemon threads do not keep the process's JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static NetWorkThreadManager getInstance() {
        // Double-checked locking; volatile makes the fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (NetWorkThreadManager.class) {
                if (instance == null) {
                    instance = new NetWorkThreadManager();
                }
            }
        }
        return instance;
    }

    public void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    FLogger.Ex("dalvotor_common", e);
                }
            }
        });
    }
}
