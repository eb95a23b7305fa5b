/*
 * Runs on the UI thread when order creation fails with code -15. It reports the event for
 * full-login sessions, then passes the intent extras to OrderHelper.handleSubmitError. It closes
 * the screen with finish rather than finishPay.
 */
package com.valrelia.android.activity;

import com.valrelia.android.api.PayReporter;
import com.valrelia.android.helper.OrderHelper;

class PayFinishRunnable implements Runnable {
    final SubmitPayTask task;

    PayFinishRunnable(SubmitPayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.isTourist) {
            new PayReporter(task.activity).reportEvent("1", "1", "0", "doPaySubmit", "resTourist");
        }
        OrderHelper.handleSubmitError(task.activity, task.activity.extras);
        task.activity.finish();
    }
}
