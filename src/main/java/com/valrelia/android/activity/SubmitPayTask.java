/*
 * Creates the server-side pay order on a background thread from the fields ForeignPayActivity has
 * filled in. On ValreLiaExceptionCode it records the code, posts PayFinishRunnable for -15 or
 * PayFailureRunnable otherwise to the activity's main-thread handler, and returns null. On
 * success, onPostExecute stores the trade numbers and starts the Google Play payment.
 */
package com.valrelia.android.activity;

import android.os.AsyncTask;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

class SubmitPayTask extends AsyncTask<String, String, String[]> {
    final ForeignPayActivity activity;
    /**
     * Set by submitPayOrder before execute; the two runnables use it to decide whether to report.
     */
    boolean isTourist;
    /**
     * The exception's code, shown in PayFailureRunnable's toast.
     */
    int errorCode = 0;
    String errorJson = "";

    SubmitPayTask(ForeignPayActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String[] doInBackground(String... args) {
        String[] ret = null;
        try {
            ret = DynamicLoader.authApi.createPayOrder(activity, activity.uidText,
                    activity.userId, activity.accessToken,
                    activity.username, activity.role, activity.appId,
                    activity.serverId, activity.channel,
                    activity.merchantId, activity.money,
                    activity.gameMoney,  activity.outTradeNo,
                    activity.itemName, activity.payRequest.item_desc, activity.payRequest.extension_info, "google");
        } catch (ValreLiaExceptionCode e) {
            ProgressDialogUtils.dismiss();
            LogUtils.printExceptionStackTrace(e);
            this.errorCode = e.mCode;
            errorJson = "{result:-1,error_code:" + e.mCode
                    + ",error_msg:" + e.getMessage()
                    + "}";

            // Code -15 gets its own handling; every other code goes to the generic failure path.
            if (errorCode == -15) {
                activity.mainHandler.post(new PayFinishRunnable(this));
            } else {
                activity.mainHandler.post(new PayFailureRunnable(this));
            }
            return null;
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String[] result) {
        ProgressDialogUtils.dismiss();
        // The reply must hold at least three entries: bsTradeNo, order id and payOrderId. A null
        // result, as on the exception path, or a shorter array only dismisses the dialog.
        if (result != null && result.length >= 3) {
            LogUtils.e("ForeignPayActivity", "onPostExecute: arg0-->" + result[0]);
            LogUtils.e("ForeignPayActivity", "onPostExecute: arg1-->" + result[1]);
            activity.bsTradeNo = result[0];
            String orderId = result[1];
            activity.payOrderId = result[2];
            // The pay channel receives this list in startPay, in this order: pay order id, order
            // id, user id, money.
            List<String> data = new ArrayList<>();
            data.add(activity.payOrderId);
            data.add(orderId);
            data.add(activity.userId);
            data.add(activity.money);
            activity.startPay(data);
        }
    }

}
