/*
 * Uploads one fetched price record on a background thread and reports the outcome through
 * PayReporter. A true result removes the locally saved record; failures re-store it and hand it to
 * PayInfoUploader.
 */
package com.valrelia.android.pay.impl;

import android.os.AsyncTask;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class PayInfoUploadTask extends AsyncTask {
    final GooglePay pay;
    final GooglePayInfo info;
    final PayReporter reporter;

    PayInfoUploadTask(final GooglePay pay, final GooglePayInfo info, final PayReporter reporter) {
        this.pay = pay;
        this.info = info;
        this.reporter = reporter;
    }

    /**
     * Network errors always re-store the record. A ValreLiaExceptionCode reports 2005 and
     * re-stores only for code -100099. Every exception returns null, which onUploadResult treats
     * as failure, so a server error yields 2005 and then 2006.
     */
    protected Boolean uploadInBackground(final String... params) {
        try {
            return DynamicLoader.authApi.uploadGooglePayInfo(pay.context, info.getRechargeOrderNo(), info.getUid(), info.getPrice(), info.getPriceCurrencyCode());
        } catch (ValreLiaExceptionCode ex) {
            LogUtils.printExceptionStackTrace(ex);
            reporter.reportPrice(info.getRechargeOrderNo(), info.getPrice(), info.getPriceCurrencyCode(), "2005");
            if (ex.mCode == -100099) {
                pay.storePayInfo(info);
            }
            return null;
        } catch (IOException ex) {
            LogUtils.printExceptionStackTrace(ex);
            pay.storePayInfo(info);
            return null;
        } catch (HttpException ex) {
            LogUtils.printExceptionStackTrace(ex);
            pay.storePayInfo(info);
            return null;
        }
    }

    /**
     * Runs on the main thread; null and false both count as failure.
     */
    protected void onUploadResult(final Boolean uploaded) {
        if (uploaded != null && uploaded) {
            reporter.reportPrice(info.getRechargeOrderNo(), info.getPrice(), info.getPriceCurrencyCode(), "1003");
            pay.updatePayInfo(info);
        } else {
            reporter.reportPrice(info.getRechargeOrderNo(), info.getPrice(), info.getPriceCurrencyCode(), "2006");
        }
    }

    /**
     * Callers pass a String array to execute, and that array arrives here unchanged, so the cast
     * to String[] holds.
     */
    @Override
    protected Object doInBackground(final Object[] params) {
        return this.uploadInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        this.onUploadResult((Boolean) result);
    }
}
