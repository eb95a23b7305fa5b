/*
 * Looks up the price of one product on a pool thread and turns each returned detail into a
 * GooglePayInfo, which GooglePay.uploadPayInfo saves and uploads. Each exit reports a distinct
 * step code through PayReporter, keyed by the recharge order number at skus index 0.
 */
package com.valrelia.android.pay.impl;

import android.os.Bundle;
import android.os.RemoteException;

import com.valrelia.android.api.PayReporter;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SkuDetailsFetcher implements Runnable {
    final GooglePay pay;
    final String sku;

    SkuDetailsFetcher(final GooglePay pay, final String sku) {
        this.pay = pay;
        this.sku = sku;
    }

    @Override
    public void run() {
        // Returns silently when the service is not bound; the shared fields are read from this
        // worker thread.
        if (!pay.connected || pay.billingService == null) {
            return;
        }
        final ArrayList<String> list = new ArrayList<String>();
        list.add(sku);
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", list);
        final PayReporter reporter = new PayReporter(pay.context);
        Bundle skuDetails;
        try {
            skuDetails = pay.billingService.getSkuDetails(3, pay.context.getPackageName(), "inapp", bundle);
        } catch (RemoteException ex) {
            LogUtils.printExceptionStackTrace(ex);
            reporter.reportPrice(pay.skus.get(0), "", "", "2001");
            return;
        }
        // A null bundle falls through and reports nothing.
        if (skuDetails != null) {
            // Bundle.getInt gives 0 when the key is missing or not an int, so a missing code still
            // passes and DETAILS_LIST decides; anything else reports 2004.
            if (skuDetails.getInt("RESPONSE_CODE") == 0 && skuDetails.containsKey("DETAILS_LIST")) {
                reporter.reportPrice(pay.skus.get(0), "", "", "1001");
                final ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (detailsList != null) {
                    for (final String value : detailsList) {
                        try {
                            // price_amount_micros is kept as a string, so a price of 1.99 is
                            // uploaded as 1990000 along with its currency code.
                            final JSONObject jsonObject = new JSONObject(value);
                            final String price = jsonObject.getString("price_amount_micros");
                            final String currencyCode = jsonObject.getString("price_currency_code");
                            final GooglePayInfo info = new GooglePayInfo();
                            info.setUid(pay.skus.get(2));
                            info.setRechargeOrderNo(pay.skus.get(0));
                            info.setPrice(price);
                            info.setPriceCurrencyCode(currencyCode);
                            pay.uploadPayInfo(info);
                        } catch (JSONException ex) {
                            LogUtils.printExceptionStackTrace(ex);
                            reporter.reportPrice(pay.skus.get(0), "", "", "2002");
                            return;
                        }
                    }
                    return;
                }
                // DETAILS_LIST is present but not a string list, so 2003 is reported.
                reporter.reportPrice(pay.skus.get(0), "", "", "2003");
                return;
            } else {
                reporter.reportPrice(pay.skus.get(0), "", "", "2004");
                return;
            }
        }
    }
}
