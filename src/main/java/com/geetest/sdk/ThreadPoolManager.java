/*
 * Runs background tasks on one shared, lazily created thread pool; getInstance builds the single
 * ThreadPoolManager and execute hands each task to its executor.
 */
package com.geetest.sdk;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    public static volatile ThreadPoolManager instance;

    // 核心线程池的数量，同时能够执行的线程数量
    public static int corePoolSize = 2;

    // 最大线程池数量
    public static int maxPoolSize = 2;

    // 最大空闲时间
    public static long keepAliveTime = 1;

    public ThreadPoolExecutor executor;

    /**
     * Pool sizes are read from the static fields only here, so changing them after the first
     * getInstance call has no effect; with 2 busy threads and 12 queued tasks, CallerRunsPolicy
     * runs the next task on the submitting thread.
     */
    public ThreadPoolManager() {
        // 创建线程池
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                // 等待队列
                new LinkedBlockingQueue<Runnable>(12),
                // 拒绝策略
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a pool.
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable == null) return;

        // Any exception is printed and swallowed, including one thrown by the task itself when
        // CallerRunsPolicy runs it on this thread.
        try {
            executor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
