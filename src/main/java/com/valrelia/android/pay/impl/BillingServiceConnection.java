/*
 * Reacts to the billing service binding for a GooglePay instance by writing its connection state
 * and service stub straight into that instance's package-private fields. On connect it recovers
 * owned purchases, starts a price lookup, checks in-app billing support and only then starts the
 * buy flow. On disconnect it clears that state and reports a failure through the payment callback.
 */
package com.valrelia.android.pay.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.valrelia.android.utils.LogUtils;

class BillingServiceConnection implements ServiceConnection {
    final GooglePay pay;

    BillingServiceConnection(final GooglePay pay) {
        this.pay = pay;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // connected and billingService must be set before anything else, because restorePurchases
        // uses the stub at once and SkuDetailsFetcher on the pool thread returns without work
        // unless both are set.
        pay.connected = true;
        pay.billingService = IInAppBillingService.Stub.asInterface(binder);
        pay.restorePurchases();
        pay.fetchSkuDetails(pay.skus.get(1));
        final String packageName = pay.context.getPackageName();
        try {
            final int b = pay.billingService.isBillingSupported(3, packageName, "inapp");
            LogUtils.e("GooglePay", "onServiceConnected response:" + b);
            // Zero means in-app billing is supported at API version 3; any other value goes to the
            // callback unchanged.
            if (b == 0) {
                LogUtils.e("GooglePay", "onServiceConnected: 初始化成功");
                pay.launchPurchaseFlow();
            } else {
                pay.callback.onCallBack(pay.resultList, 3, 1003, "Billing_not_support", b, "", "google");
            }
        } catch (RemoteException ex) {
            LogUtils.printExceptionStackTrace(ex);
            pay.callback.onCallBack(pay.resultList, 2, 1001, "pay_failed", -9999, ex.getMessage(), "google");
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        pay.connected = false;
        pay.billingService = null;
        pay.callback.onCallBack(pay.resultList, 2, 1001, "onServiceDisconnected", -9999, "", "google");
    }
}
