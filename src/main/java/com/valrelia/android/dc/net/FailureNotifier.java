/*
 * Runnable that hands a stored error to the call's onFailure when run, so failure delivery can be
 * posted to another thread.
 */
package com.valrelia.android.dc.net;

class FailureNotifier implements Runnable {
    final OkHttpCall call;
    final Throwable error;

    FailureNotifier(OkHttpCall okHttpCall, Throwable throwable) {
        call = okHttpCall;
        error = throwable;
    }

    @Override
    public void run() {
        call.callback.onFailure(error);
    }
}
