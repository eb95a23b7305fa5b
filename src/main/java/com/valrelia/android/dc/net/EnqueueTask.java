/*
 * Runnable that carries one call's client, request and handler so that executeCall runs on
 * whatever thread executes it. OkHttpCall.enqueue submits it to the pool when the call is async.
 */
package com.valrelia.android.dc.net;

import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

class EnqueueTask implements Runnable {
    final OkHttpCall call;
    final OkHttpClient client;
    final Request request;
    final Handler handler;

    EnqueueTask(OkHttpCall call, OkHttpClient client, Request request, Handler handler) {
        this.call = call;
        this.client = client;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void run() {
        call.executeCall(client, request, handler);
    }
}
