package com.branoro.iot.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's thread pools. Work on one pool may wait for work on another (an account task waiting
 * for a request, a sync waiting for a scan), so they are kept apart and the general ones grow as
 * needed.
 */
public class ExecutorFactory {

    private static ExecutorService executor;
    private static ExecutorService taskExecutor;
    private static ExecutorService backgroundExecutor;
    private static ExecutorService scanExecutor;

    private ExecutorFactory() {
    }

    /**
     * Account operations (AsyncTask work).
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new NamedFactory("sdk-account"));
        }
        return executor;
    }

    /**
     * Family and device operations (AsyncTask work).
     */
    public static synchronized ExecutorService getTaskExecutor() {
        if (taskExecutor == null) {
            taskExecutor = Executors.newCachedThreadPool(new NamedFactory("sdk-task"));
        }
        return taskExecutor;
    }

    /**
     * Network requests and other background work.
     */
    public static synchronized ExecutorService getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            backgroundExecutor = Executors.newCachedThreadPool(new NamedFactory("sdk-background"));
        }
        return backgroundExecutor;
    }

    /**
     * Device scans, one at a time.
     */
    public static synchronized ExecutorService getScanExecutor() {
        if (scanExecutor == null) {
            scanExecutor = Executors.newSingleThreadExecutor(new NamedFactory("sdk-scan"));
        }
        return scanExecutor;
    }

    private static class NamedFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
