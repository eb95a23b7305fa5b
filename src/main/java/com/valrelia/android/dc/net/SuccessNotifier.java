/*
 * Runnable that passes a body string, read earlier, to the call's onSuccess on whichever thread
 * runs it.
 */
package com.valrelia.android.dc.net;

class SuccessNotifier implements Runnable {
    final OkHttpCall call;
    final String body;

    SuccessNotifier(OkHttpCall okHttpCall, String data) {
        call = okHttpCall;
        body = data;
    }

    @Override
    public void run() {
        call.callback.onSuccess(body);
    }
}
