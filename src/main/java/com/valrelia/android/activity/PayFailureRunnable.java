/*
 * Runs on the UI thread after order creation fails with any code other than -15. It reports the
 * failure for tourist sessions, stores error 2001 for the caller, ends the payment through
 * finishPay and shows the server's error code in a toast.
 */
package com.valrelia.android.activity;

import com.valrelia.android.api.PayReporter;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

class PayFailureRunnable implements Runnable {
    final SubmitPayTask task;

    PayFailureRunnable(SubmitPayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.isTourist) {
            new PayReporter(task.activity).reportEvent("1", "0", "1", "doPaySubmit", "resTourist");
        }
        String errorJson = "{result:-1,error_code:2001,error_msg:"
                + task.activity.getResources().getString(ResourceIds.StringIds.order_failed)
                + "}";
        LoginHelper.resultMap.put(task.activity.callingPid,
                errorJson);
        // finishPay runs after the result is stored, so the woken caller finds it.
        task.activity.finishPay();
        ToastUtils.show(task.activity,
                task.activity.getString(ResourceIds.StringIds.order_error_prefix)
                        + task.errorCode);
    }
}
