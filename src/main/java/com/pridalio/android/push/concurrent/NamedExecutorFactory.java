package com.pridalio.android.push.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes single-thread executors that run tasks in order, on daemon threads named after the
 * factory (e.g. "push-api-1"). An idle thread ends after a minute and a new one starts with the
 * next task.
 */
public class NamedExecutorFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedExecutorFactory(String name) {
        this.name = name;
    }

    public ExecutorService create() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public ExecutorService newExecutor() {
        return create();
    }
}
