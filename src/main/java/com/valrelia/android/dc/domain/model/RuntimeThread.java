/*
 * Plain constants; the code that runs requests gives each one its meaning.
 */
package com.valrelia.android.dc.domain.model;

/**
 * The thread a request callback runs on: the main thread, the pool thread that ran the request,
 * or the thread that enqueued it.
 */
public enum RuntimeThread {
    MAIN, EXECUTOR, CALLER
}
