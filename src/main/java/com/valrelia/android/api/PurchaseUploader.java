/*
 * Retries server verification of one saved purchase on its own thread, using its original JSON,
 * signature and order id. PurchaseStore drops the purchase only when the server answers that it is
 * verified.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.pay.model.PurchaseStore;
import com.valrelia.android.utils.LogUtils;

/**
 * Sends one stored purchase to the server for verification again; once verified it leaves the
 * store, otherwise it stays for the next SDK start.
 */
public class PurchaseUploader extends Thread {
    final Context context;
    final Purchase purchase;

    public PurchaseUploader(Context context, Purchase purchase) {
        this.context = context;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        try {
            if (DynamicLoader.authApi.verifyGooglePurchase(context, purchase.getOriginalJson(), purchase.getSignature(),
                    purchase.getOrderId())) {
                new PurchaseStore(context).remove(purchase);
            }
        } catch (Exception e) {
            // A thrown error, network or server, leaves the purchase stored, just as a false
            // answer does.
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
