/*
 * Routes work between threads: request work goes to the shared TaskExecutor, and results are
 * delivered through a handler of the caller's thread or else on the main thread. getCallerHandler
 * must be called on the thread that should receive the callback, before the work is handed to
 * execute, because Looper.myLooper reflects the current thread.
 */
package com.valrelia.android.dc.utils;

import android.os.Handler;
import android.os.Looper;

import com.valrelia.android.dc.net.TaskExecutor;

/**
 * Runs request tasks on the TaskExecutor pool, and callbacks on the main thread or a given
 * handler's thread.
 */
public class DcThreadPool {

    private static final DcThreadPool instance = new DcThreadPool();

    public static DcThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    public void runOnMainThread(Runnable task) {
        // Each call creates a Handler on the main Looper; post queues the task and does not run it
        // inline, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * A null handler (a caller thread without a Looper) runs the task on the main thread.
     */
    public void post(Handler handler, Runnable task) {
        if (handler != null) {
            handler.post(task);
        } else {
            runOnMainThread(task);
        }
    }

    /**
     * A handler of the calling thread's Looper, or null when it has none.
     */
    public Handler getCallerHandler() {
        Looper looper = Looper.myLooper();
        return looper != null ? new Handler(looper) : null;
    }
}
