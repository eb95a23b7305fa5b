/*
 * Runs one request on a given OkHttpClient, either on the calling thread or as an EnqueueTask
 * through DcThreadPool, and hands the outcome to a ResponseCallback. The thread mode picks where
 * the callback runs. MAIN posts through runOnMainThread, EXECUTOR calls it directly on the thread
 * that ran the request, and CALLER or any other mode posts to the handler captured in enqueue.
 * Only a successful response with a body reaches onSuccess, as a string, and every other outcome
 * becomes onFailure.
 */
package com.valrelia.android.dc.net;

import android.os.Handler;

import com.valrelia.android.dc.api.ResponseCallback;
import com.valrelia.android.dc.domain.model.RuntimeThread;
import com.valrelia.android.dc.utils.DcThreadPool;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpCall {
    private boolean async;
    private RuntimeThread threadMode;
    /**
     * Package-visible so the notifier runnables can call it. When it is null, no outcome is
     * delivered at all.
     */
    ResponseCallback callback;

    private OkHttpCall(boolean isAsync, RuntimeThread mode, ResponseCallback cb) {
        async = isAsync;
        threadMode = mode;
        callback = cb;
    }

    private void notifyFailure(Throwable throwable, Handler handler) {
        if (callback == null) {
            return;
        }

        final DcThreadPool threadPool = DcThreadPool.getInstance();
        FailureNotifier notifier = new FailureNotifier(this, throwable);

        switch (threadMode) {
            case MAIN:
                threadPool.runOnMainThread(notifier);
                break;
            case EXECUTOR:
                callback.onFailure(throwable);
                break;
            case CALLER:
            default:
                // The handler is fetched only in enqueue for CALLER mode, so any other mode that
                // reaches default passes null here.
                threadPool.post(handler, notifier);
        }
    }

    final void executeCall(OkHttpClient client, Request request, Handler handler) {
        Response response;

        try {
            // Catching Throwable means runtime errors from the client become onFailure as well as
            // IOExceptions.
            response = client.newCall(request).execute();
        } catch (Throwable error) {
            this.notifyFailure(error, handler);
            return;
        }

        handleResponse(response, handler);
    }

    private void handleResponse(Response response, Handler threadHandler) {
        ResponseBody body = null;
        boolean delivered = false;

        // A code outside 2xx, or a null callback, takes the else branch. The response is closed
        // and an IOException with code and message is reported, for example "HTTP_CODE: 404
        // ,HTTP_MESSAGE: Not Found".
        if (callback != null && response.isSuccessful()) {
            try {
                body = response.body();
                if (body != null) {
                    final DcThreadPool threadPool = DcThreadPool.getInstance();
                    // The body is read fully on the request thread before any hand-off, so the
                    // posted notifier only carries the string.
                    String dataString = body.string();
                    SuccessNotifier notifier = new SuccessNotifier(this, dataString);

                    switch (threadMode) {
                        case MAIN:
                            threadPool.runOnMainThread(notifier);
                            break;
                        case EXECUTOR:
                            // an exception from onSuccess is not reported as a failure too
                            delivered = true;
                            callback.onSuccess(dataString);
                            break;
                        case CALLER:
                        default:
                            threadPool.post(threadHandler, notifier);
                    }
                } else {
                    notifyFailure(new IllegalArgumentException("response body is null!"), threadHandler);
                }
            } catch (Throwable e) {
                // A read error from body.string() is still reported, because delivered is false
                // until the EXECUTOR branch sets it.
                if (!delivered) {
                    notifyFailure(e, threadHandler);
                }
            } finally {
                // Once the body has been taken it is closed on every path, whether delivery
                // succeeded or threw.
                if (body != null) {
                    body.close();
                }
            }
        } else {
            response.close();
            notifyFailure(new IOException("HTTP_CODE: " + response.code() + " ,HTTP_MESSAGE: " + response.message()), threadHandler);
        }
    }

    public void enqueue(OkHttpClient client, Request request) {
        final DcThreadPool threadPool = DcThreadPool.getInstance();
        Handler handler = null;
        // Fetched here, on the thread that calls enqueue, before the work moves to the pool, so
        // CALLER mode can deliver back to this thread.
        if (threadMode == RuntimeThread.CALLER) {
            handler = threadPool.getCallerHandler();
        }

        if (async) {
            threadPool.execute(new EnqueueTask(this, client, request, handler));
        } else {
            // When async is false the request blocks the calling thread until the call completes.
            this.executeCall(client, request, handler);
        }
    }

    /**
     * Defaults to async with MAIN thread mode and no callback.
     */
    public static class OkHttpCallBuilder {
        private boolean async = true;
        private RuntimeThread threadMode = RuntimeThread.MAIN;
        private ResponseCallback callback;

        public OkHttpCallBuilder setThreadModeAndCallback(RuntimeThread mode, ResponseCallback cb) {
            threadMode = mode;
            callback = cb;
            return this;
        }

        public OkHttpCallBuilder setAsync(boolean isAsync) {
            async = isAsync;
            return this;
        }

        public OkHttpCall build() {
            return new OkHttpCall(async, threadMode, callback);
        }
    }
}
