package com.valrelia.android.pay.impl;

import android.os.AsyncTask;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Verifies a purchase owned from before, found when the billing service connects. It never calls
 * the pay callback: the buy flow of the current order runs after it. A verified purchase is
 * removed from the store; a failed one stays stored, and a network error or code -100099 resends
 * it at once.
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
            return DynamicLoader.authApi.verifyGooglePurchase(pay.context, purchase.getDeveloperPayload(), pay.skus.get(2), purchase.getOriginalJson(), purchase.getSignature());
        } catch (ValreLiaExceptionCode ex) {
            LogUtils.printExceptionStackTrace(ex);
            if (ex.mCode == -100099) {
                pay.uploadPurchase(purchase);
            }
        } catch (IOException | HttpException ex) {
            LogUtils.printExceptionStackTrace(ex);
            pay.uploadPurchase(purchase);
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Object o) {
        if (Boolean.TRUE.equals(o)) {
            pay.updatePurchaseState(purchase);
        }
    }
}
