/*
 * Retries one saved price report on its own thread through the AuthApi in DynamicLoader.authApi.
 * The report is removed from PayInfoStore only when that call returns true.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.pay.model.PayInfoStore;
import com.valrelia.android.utils.LogUtils;

/**
 * Uploads one stored Play price report again; once uploaded it leaves the store, otherwise it
 * stays for the next SDK start.
 */
public class PayInfoUploader extends Thread {
    final Context context;
    final GooglePayInfo info;

    public PayInfoUploader(Context context, GooglePayInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            if (DynamicLoader.authApi.uploadGooglePayInfo(context, info.getRechargeOrderNo(), info.getUid(),
                    info.getPrice(), info.getPriceCurrencyCode())) {
                new PayInfoStore(context).remove(info);
            }
        } catch (Exception e) {
            // Any failure, network or server, is only logged, and the entry stays in the store for
            // a later attempt.
            LogUtils.printExceptionStackTrace(e);
        }
    }
}
