/*
 * An eagerly created singleton whose execute hands each task straight to
 * TaskExecutor.getInstance(), so pay work runs on that shared pool.
 */
package com.valrelia.android.pay.utils;

import com.valrelia.android.dc.net.TaskExecutor;

/**
 * The pay area's background pool: the SDK's shared TaskExecutor.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void execute(final Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }
}
