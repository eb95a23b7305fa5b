/*
 * Lazily creates one shared thread pool and runs tasks on it, falling back to a fresh thread when
 * the pool is missing or shut down. The pool keeps 5 core threads and grows to 100. Extra threads
 * that sit idle for 120 seconds are ended. Threads are named through NamedThreadFactory.
 */
package com.valrelia.android.dc.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static TaskExecutor instance;
    private static ExecutorService executor;
    private static final Object lock = new Object();

    public static TaskExecutor getInstance() {
        // The lock is taken only while instance is null, and the second check inside it keeps two
        // racing threads from both building a pool.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskExecutor();
                    // A SynchronousQueue holds no tasks, so each task needs an idle or new thread.
                    // Once all 100 threads are busy, DiscardPolicy drops the task without running
                    // it or throwing.
                    executor = new ThreadPoolExecutor(5, 100, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            new Thread(task).start();
        } else {
            executor.execute(task);
        }
    }

    static class NamedThreadFactory implements ThreadFactory {
        /**
         * poolCount is static and shared by every factory, so each factory gets the next pool
         * number. threadCount numbers threads within one factory, giving names such as
         * pool-1-thread-1 and then pool-1-thread-2.
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup threadGroup;
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, and otherwise the
            // creating thread's group.
            threadGroup = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(threadGroup, task, namePrefix + threadCount.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset to non-daemon and normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
