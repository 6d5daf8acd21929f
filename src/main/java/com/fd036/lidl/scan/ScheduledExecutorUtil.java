/*
 * Holds two process-wide executors, each created on first request with double-checked locking on
 * the class. getService returns one single-thread scheduled executor, so its tasks run one at a
 * time in submission order. newThreadScheduledExecutor returns one shared cached thread pool, the
 * same instance on every call.
 */
package com.fd036.lidl.scan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ScheduledExecutorUtil {
    private static volatile ScheduledExecutorService service = null;

    private static volatile ExecutorService exeService = null;

    public static ScheduledExecutorService getService() {
        if (service == null) {
            synchronized (ScheduledExecutorUtil.class) {
                if (service == null) {
                    service = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }
        return service;
    }

    public static ExecutorService newThreadScheduledExecutor() {
        if (exeService == null) {
            synchronized (ScheduledExecutorUtil.class) {
                if (exeService == null) {
                    exeService = Executors.newCachedThreadPool();
                }
            }
        }
        return exeService;
    }
}
