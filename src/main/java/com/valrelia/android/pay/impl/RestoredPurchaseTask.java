package com.valrelia.android.pay.impl;

import android.os.AsyncTask;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.utils.LogUtils;

/**
 * Verifies a purchase owned from before, found when the billing service connects. It never calls
 * the pay callback: the buy flow of the current order runs after it. A verified purchase is
 * removed from the store; a failed one stays stored, and after a network error (-1) it is resent
 * at once as well.
 */
class RestoredPurchaseTask extends AsyncTask {
    final GooglePay pay;
    final Purchase purchase;

    RestoredPurchaseTask(final GooglePay pay, final Purchase purchase) {
        this.pay = pay;
        this.purchase = purchase;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        try {
            return DynamicLoader.authApi.verifyGooglePurchase(pay.context, purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId());
        } catch (ValreLiaExceptionCode ex) {
            LogUtils.printExceptionStackTrace(ex);
            if (ex.mCode == -1) {
                pay.uploadPurchase(purchase);
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Object o) {
        if (Boolean.TRUE.equals(o)) {
            pay.updatePurchaseState(purchase);
        }
    }
}
