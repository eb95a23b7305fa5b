/*
 * Consumes one owned purchase through the billing service so the item can be bought again, and
 * reports each outcome through PayReporter. It runs on its own thread started by
 * GooglePay.consumePurchase.
 */
package com.valrelia.android.pay.impl;

import com.valrelia.android.api.PayReporter;
import com.valrelia.android.pay.model.IabException;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.utils.LogUtils;

class PurchaseConsumer implements Runnable {
    final GooglePay pay;
    final Purchase purchase;

    PurchaseConsumer(final GooglePay pay, final Purchase purchase) {
        this.pay = pay;
        this.purchase = purchase;
    }

    /**
     * Every failure ends in the outer catch and a 3003 report, and service failures add a report
     * before it. Example: consumePurchase returning 8 reports 3001 with 8, throws, then reports
     * 3003 with -9999. A missing token skips straight to 3003.
     */
    @Override
    public void run() {
        final PayReporter reporter = new PayReporter(pay.context);
        // Start as empty and 0 so the failure messages have values even if reading the sku or the
        // service call fails.
        String sku = "";
        int response = 0;
        try {
            try {
                final String token = purchase.getToken();
                sku = purchase.getSku();
                if (token == null || token.equals("")) {
                    throw new IabException(0, "Error consuming sku " + sku);
                }
                response = pay.billingService.consumePurchase(3, pay.context.getPackageName(), token);
                if (response != 0) {
                    reporter.report(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getToken(), 3001, "consuming_sku_failed:" + sku, response, "", "google");
                    throw new IabException(response, "Error consuming sku " + sku);
                }
                LogUtils.e("GooglePay", "run: 消耗成功");
                reporter.report(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getToken(), 3000, "consuming_sku_succeed", response, "", "google");
            } catch (IabException ex2) {
                throw ex2;
            } catch (Exception ex2) {
                reporter.report(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getToken(), 3002, "consuming_sku_failed:" + sku, -9999, ex2.getMessage(), "google");
                throw new IabException(response, "Error consuming sku " + sku);
            }
            LogUtils.e("GooglePay", "run: 消耗完成");
        } catch (IabException ex) {
            reporter.report(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getToken(), 3003, "consuming_sku_failed", -9999, ex.getMessage(), "google");
            ex.printStackTrace();
            LogUtils.e("GooglePay", "run: 消耗異常");
        }
    }
}
