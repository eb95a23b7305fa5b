/*
 * An AsyncTask that sends the purchase JSON, signature and order id to the auth API in the
 * background. Then, on the main thread, it dismisses the progress dialog and reports through
 * pay.callback. Error details are captured in the background and read in onPostExecute, which
 * AsyncTask runs after doInBackground returns.
 */
package com.valrelia.android.pay.impl;

import android.os.AsyncTask;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ProgressDialogUtils;

/**
 * Verifies a new purchase with the server; this is the only way a pay succeeds. On success the
 * stored purchase is removed and the callback gets 0. On failure it gets 6 and the purchase stays
 * stored for resending; after a network error (-1) it is resent at once as well.
 */
class VerifyPurchaseTask extends AsyncTask {
    final GooglePay pay;
    final Purchase purchase;
    /**
     * Stays -9999 when the call returns something other than true without throwing, so the
     * callback then gets subCode -9999 and an empty message.
     */
    private int errorCode = -9999;
    private String errorMessage = "";

    VerifyPurchaseTask(final GooglePay pay, final Purchase purchase) {
        this.pay = pay;
        this.purchase = purchase;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            // The server finds the order by the signed developer payload.
            return DynamicLoader.authApi.verifyGooglePurchase(pay.context, purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
        } catch (ValreLiaExceptionCode ex) {
            LogUtils.printExceptionStackTrace(ex);
            errorCode = ex.mCode;
            errorMessage = ex.getMessage();
            // On code -1 the purchase is handed to uploadPurchase right away on this background
            // thread, and the failure callback still follows.
            if (ex.mCode == -1) {
                pay.uploadPurchase(purchase);
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Object o) {
        // Dismissed first so the dialog closes on both outcomes.
        ProgressDialogUtils.dismiss();
        // Only Boolean.TRUE counts as verified. The null from a caught exception, or any other
        // value, takes the failure branch.
        if (Boolean.TRUE.equals(o)) {
            pay.updatePurchaseState(purchase);
            pay.callback.onCallBack(pay.resultList, 0, 1011, "verify_purchase_succeed", 0, "", "google");
        } else {
            pay.callback.onCallBack(pay.resultList, 6, 1012, "verify_purchase_failed", errorCode, errorMessage, "google");
        }
    }
}
