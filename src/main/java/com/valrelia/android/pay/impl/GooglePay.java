/*
 * Runs one Google Play in-app purchase over the version 3 billing service. init stores the
 * parameters and binds the service, BillingServiceConnection drives the flow once bound, and
 * handleActivityResult takes the purchase screen's answer. The package-private fields are shared
 * state that the connection, SkuDetailsFetcher, PurchaseConsumer and the upload tasks read and
 * write, some of them on worker threads. Each paid or recovered purchase is saved locally,
 * consumed on its own thread and handed to an async task. Prices fetched for the product are saved
 * and uploaded as pay info, and outcomes reach the caller only through the PayCallback.
 */
package com.valrelia.android.pay.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.valrelia.android.api.PayInfoUploader;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.api.PurchaseUploader;
import com.valrelia.android.pay.interfaces.PayCallback;
import com.valrelia.android.pay.interfaces.PayChannel;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.pay.model.PayInfoStore;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.pay.model.PurchaseStore;
import com.valrelia.android.pay.utils.ThreadPoolManager;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ProgressDialogUtils;
import com.valrelia.android.utils.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GooglePay implements PayChannel {
    private ServiceConnection serviceConnection;
    IInAppBillingService billingService;
    PayCallback callback;
    /**
     * Copy of the init parameters, read by position: index 0 serves as the recharge order number
     * and buy payload, 1 as the product id, 2 as the user id, and an optional 3 fills
     * developerPayload.
     */
    List<String> skus;
    /**
     * List handed to the callback on connection and bind failures; bindBillingService and
     * verifyPurchase each replace it with a new empty list.
     */
    List<String> resultList;
    /**
     * True only from onServiceConnected until a disconnect; SkuDetailsFetcher and disconnect check
     * it.
     */
    boolean connected = false;
    /**
     * Stays empty unless init gets a fourth parameter; it is stamped on every Purchase built in
     * this class.
     */
    String developerPayload = "";
    /**
     * Must be an Activity by the time launchPurchaseFlow runs, because the buy intent is started
     * through a cast to Activity.
     */
    Context context;

    public GooglePay(final Context context) {
        this.context = context;
    }

    /**
     * A missing RESPONSE_CODE counts as 0, an Integer is returned as is, and a Long is cast down
     * (5L gives 5). A null bundle or any other value type throws GooglePayException with code 6.
     */
    private int getResponseCode(final Bundle bundle) throws GooglePayException {
        if (bundle == null) {
            throw new GooglePayException(6, "BUNDLE ISN'T ASSIGNED");
        }
        final Object value = bundle.get("RESPONSE_CODE");
        Object o3;
        if (value == null) {
            o3 = 0;
        } else {
            if (value instanceof Integer) {
                return (int) value;
            }
            if (value instanceof Long) {
                o3 = (int) (long) value;
            } else {
                throw new GooglePayException(6, "RESPONSE CODE TYPE FROM BUNDLE IS INVALID , TYPE:" + value.getClass().getName());
            }
        }
        return (int) o3;
    }

    /**
     * Saves the pay info and also hands it to PayInfoUploader; PayInfoUploadTask calls this after
     * a failed upload so the record is kept.
     */
    void storePayInfo(final GooglePayInfo info) {
        new PayInfoStore(context).save(info);
        new PayInfoUploader(context, info).start();
    }

    /**
     * Each call starts a new plain thread rather than using the pool that fetchSkuDetails uses.
     */
    private void consumePurchase(final Purchase purchase) {
        new Thread(new PurchaseConsumer(this, purchase)).start();
    }

    /**
     * Called on connect with the configured product id and again after each paid purchase with
     * that purchase's sku; either way the fetcher uploads the price it finds.
     */
    void fetchSkuDetails(final String sku) {
        ThreadPoolManager.getInstance().execute(new SkuDetailsFetcher(this, sku));
    }

    /**
     * Builds the purchase from the extras the purchase screen returns. A JSONException from
     * parsing reaches handleActivityResult, which recovers owned purchases and reports a parse
     * error.
     */
    private Purchase parsePurchase(final Intent intent)
            throws JSONException {
        final String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        final String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
        LogUtils.e("GooglePay", "handleActivityResult: googeldata-->" + purchaseData);
        LogUtils.e("GooglePay", "handleActivityResult: dataSignature-->" + dataSignature);
        return new Purchase(developerPayload, "inapp", purchaseData, dataSignature);
    }

    /**
     * Binding targets the Play Store package explicitly. If no service answers the intent, the
     * callback gets an error and no connection object is created.
     */
    private void bindBillingService() {
        resultList = new ArrayList();
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        final List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 0);
        if (queryIntentServices == null || queryIntentServices.isEmpty()) {
            callback.onCallBack(resultList, 3, 1003, "google_play_service_error", -9999, "", "google");
            return;
        }
        // The purchase flow itself starts in BillingServiceConnection.onServiceConnected.
        serviceConnection = new BillingServiceConnection(this);
        final boolean bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.e("billing service start , " + (bound ? "successfully" : "failed"));
        // A false result leaves serviceConnection set but connected false, so disconnect will not
        // try to unbind.
        if (!bound) {
            callback.onCallBack(resultList, 7, 1007, "google_pay_launch_failed", -9999, "", "google");
        }
    }

    /**
     * Local save only, made before the upload starts so the price record outlives a failed
     * request.
     */
    private void savePreStorePayInfo(final GooglePayInfo info) {
        LogUtils.e("GooglePay", "savePreStorePayInfo: " + info.getRechargeOrderNo());
        new PayInfoStore(context).save(info);
    }

    /**
     * Counterpart of updatePurchaseState, which removes the stored copy.
     */
    void uploadPurchase(final Purchase purchase) {
        new PurchaseStore(context).save(purchase);
        new PurchaseUploader(context, purchase).start();
    }

    /**
     * Asks for a buy intent for the product at skus index 1, passing index 0 as developer payload.
     * Response 0 opens the Play purchase screen with request code 1001, which handleActivityResult
     * requires for a paid result. Response 7 first recovers owned purchases, consuming them, and
     * then reports. Any other response or exception goes to the callback with that response or
     * -9999.
     */
    final void launchPurchaseFlow() {
        try {
            final Bundle bundle = billingService.getBuyIntent(3, context.getPackageName(), skus.get(1), "inapp", skus.get(0));
            final int responseCode = getResponseCode(bundle);
            LogUtils.e("GooglePay", "pay: respose-->" + responseCode);
            if (responseCode == 0) {
                new PayReporter(context).report(skus.get(0), "", "", 1000, "google_pay_dialog_launch_succeed", responseCode, "", "google");
                ((Activity) context).startIntentSenderForResult(((PendingIntent) bundle.getParcelable("BUY_INTENT")).getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                return;
            }
            if (responseCode == 7) {
                restorePurchases();
                callback.onCallBack(new ArrayList(), 4, 1004, "billing_response_result_item_already_owned", responseCode, "billing response result item already owned", "google");
                return;
            }
            callback.onCallBack(new ArrayList(), 2, 1001, "getBuyIntent_response_code_is_error", responseCode, "", "google");
        } catch (RemoteException ex3) {
            LogUtils.printExceptionStackTrace(ex3);
            callback.onCallBack(new ArrayList(), 2, 1001, "getBuyIntent_has_exception", -9999, ex3.getMessage(), "google");
        } catch (IntentSender.SendIntentException ex2) {
            LogUtils.printExceptionStackTrace(ex2);
            callback.onCallBack(new ArrayList(), 2, 1001, "startIntentSenderForResult_has_exception", -9999, ex2.getMessage(), "google");
        } catch (GooglePayException ex) {
            LogUtils.printExceptionStackTrace(ex);
            callback.onCallBack(new ArrayList(), 6, 1008, "google_pay_has_exception", -9999, ex.getMessage(), "google");
        }
    }

    /**
     * Removes the stored pay info; PayInfoUploadTask calls it after a successful upload.
     */
    void updatePayInfo(final GooglePayInfo info) {
        new PayInfoStore(context).remove(info);
    }

    /**
     * Saved before consume and verify start, so the purchase is kept if either of them fails.
     */
    private void savePreStorePurchase(final Purchase purchase) {
        LogUtils.e("GooglePay", "savePreStorePurchase: " + purchase.getDeveloperPayload());
        new PurchaseStore(context).save(purchase);
    }

    /**
     * Queries owned in-app items and walks the data and signature lists together by index. Each
     * non-empty entry is saved, consumed on a new thread and given to RestoredPurchaseTask. Any
     * exception, including a failed remote call, is only printed, so callers get no callback from
     * a failed restore.
     */
    final void restorePurchases() {
        try {
            final Bundle bundle = billingService.getPurchases(0x3, context.getPackageName(), "inapp", null);
            final ArrayList stringArrayList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            final ArrayList<String> stringArrayList2 = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (stringArrayList != null) {
                LogUtils.e("GooglePay", "getPurchase: purchaseDataList size--》" + stringArrayList.size());
            }
            for (int n = 0; n < stringArrayList.size(); ++n) {
                final String s = (String) stringArrayList.get(n);
                final String s2 = stringArrayList2.get(n);
                if (!TextUtils.isEmpty(s)) {
                    final Purchase purchase = new Purchase(developerPayload, "inapp", s, s2);
                    LogUtils.e("GooglePay", "getPurchase: orderId-->" + purchase.getOrderId());
                    LogUtils.e("GooglePay", "getPurchase: mDeveloperPayload-->" + purchase.getDeveloperPayload());
                    LogUtils.e("GooglePay", "getPurchase: mPurchaseState-->" + purchase.getPurchaseState());
                    savePreStorePurchase(purchase);
                    consumePurchase(purchase);
                    new RestoredPurchaseTask(this, purchase).execute(new String[]{""});
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves locally and reports step 1002 before the asynchronous upload, so a failed upload still
     * leaves a stored record for PayInfoUploadTask to clear or re-store.
     */
    void uploadPayInfo(final GooglePayInfo info) {
        LogUtils.e("GooglePay", "uploadPayInfo: " + info.toString());
        savePreStorePayInfo(info);
        final PayReporter reporter = new PayReporter(context);
        reporter.reportPrice(info.getRechargeOrderNo(), info.getPrice(), info.getPriceCurrencyCode(), "1002");
        new PayInfoUploadTask(this, info, reporter).execute(new String[]{""});
    }

    /**
     * Removes the stored purchase saved by uploadPurchase or the pre-store saves.
     */
    void updatePurchaseState(final Purchase purchase) {
        new PurchaseStore(context).remove(purchase);
    }

    /**
     * Shows a progress dialog, resets resultList and starts VerifyPurchaseTask, which runs
     * alongside the consume thread rather than after it.
     */
    private void verifyPurchase(final Purchase purchase) {
        ProgressDialogUtils.show(context, null, ResourceIds.StringIds.verifying, true, false);
        resultList = new ArrayList();
        LogUtils.e("GooglePay", "verify: data-->" + purchase.getOriginalJson());
        LogUtils.e("GooglePay", "verify: sign-->" + purchase.getSignature());
        new VerifyPurchaseTask(this, purchase).execute(new String[]{""});
    }

    /**
     * Same conversion rules as getResponseCode, applied to the intent extras; a null intent throws
     * with code 6.
     */
    public int getResponseCodeFromIntent(final Intent intent) throws GooglePayException {
        if (intent == null) {
            throw new GooglePayException(6, "INTENT ISN'T ASSIGNED");
        }
        final Object value = intent.getExtras().get("RESPONSE_CODE");
        Object o3;
        if (value == null) {
            o3 = 0;
        } else {
            if (value instanceof Integer) {
                return (int) value;
            }
            if (value instanceof Long) {
                o3 = (int) (long) value;
            } else {
                throw new GooglePayException(6, "RESPONSE CODE TYPE FROM INTENT IS INVALID , TYPE:" + value.getClass().getName());
            }
        }
        return (int) o3;
    }

    /**
     * Unbinds only if a connection object exists and is still marked connected. Errors are logged
     * rather than thrown, so calling it before init or twice does nothing harmful.
     */
    public void disconnect() {
        try {
            if (serviceConnection != null) {
                LogUtils.e("GooglePay", "disconnect: 斷開service連接");
                if (connected & context != null) {
                    context.unbindService(serviceConnection);
                    connected = false;
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Callback and parameters are set before binding because the connection callback reads both.
     * The flow reads indexes 0 to 2 without a size check.
     */
    @Override
    public void init(List<String> params, PayCallback callback) {
        this.callback = callback;
        skus = new ArrayList<>(params);
        if (skus.size() >= 4) {
            developerPayload = skus.get(3);
        }
        bindBillingService();
    }

    /**
     * Every path returns true. The result is reported before any branching, so cancelled and
     * failed results are logged too. Example: requestCode 1001, resultCode -1 (Activity.RESULT_OK)
     * and response 0 lead to save, report, price fetch, consume and verify. Response 1 is reported
     * as a user cancel, and 7 recovers owned purchases first.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            int responseCodeFromIntent = getResponseCodeFromIntent(data);
            LogUtils.e("GooglePay", "handleActivityResult: responseCode-->" + responseCodeFromIntent);
            final Purchase purchase = parsePurchase(data);
            final PayReporter reporter = new PayReporter(context);
            reporter.report(skus.get(0), purchase.getOrderId(), "", 1010, "handleActivityResult:google_pay_has_result", responseCodeFromIntent, "google_purchase_time:" + purchase.getPurchaseTime() + ";google_purchase_state:" + purchase.getPurchaseState(), "google");
            if (requestCode == 1001 && resultCode == -1 && responseCodeFromIntent == 0) {
                savePreStorePurchase(purchase);
                reporter.report(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getToken(), 1001, "handleActivityResult:user_has_paid_money", responseCodeFromIntent, "billing_response_result_ok", "google");
                fetchSkuDetails(purchase.getSku());
                // Consume and verify start on separate threads and run at the same time.
                consumePurchase(purchase);
                verifyPurchase(purchase);
                return true;
            }
            if (responseCodeFromIntent == 1) {
                callback.onCallBack(new ArrayList<String>(), 1, 1002, "handleActivityResult:user_cancel_pay", responseCodeFromIntent, "", "google");
            } else if (responseCodeFromIntent == 7) {
                restorePurchases();
                callback.onCallBack(new ArrayList<String>(), 4, 1004, "handleActivityResult:billing_response_result_item_already_owned", responseCodeFromIntent, "billing_response_result_item_already_owned", "google");
            } else {
                callback.onCallBack(new ArrayList<String>(), 2, 1001, "handleActivityResult:response_error", responseCodeFromIntent, "", "google");
            }
            return true;
        } catch (JSONException ex4) {
            LogUtils.printExceptionStackTrace(ex4);
            // Purchase data that fails to parse may still be owned, so owned items are queried and
            // consumed before the error is reported.
            restorePurchases();
            callback.onCallBack(new ArrayList<String>(), 5, 1005, "handleActivityResult:json_parse_error", -9999, ex4.getMessage(), "google");
            return true;
        } catch (GooglePayException ex3) {
            LogUtils.printExceptionStackTrace(ex3);
            callback.onCallBack(new ArrayList<String>(), 6, 1008, "handleActivityResult:google_pay_has_exception", -9999, ex3.getMessage(), "google");
            return true;
        } catch (Throwable ex2) {
            String step = "handleActivityResult:google_pay_has_exception";
            String name = "";
            if (data != null) {
                name = data.getStringExtra("INAPP_PURCHASE_DATA");
            }
            callback.onCallBack(new ArrayList<String>(), 6, 1009, step, -9999, ex2.getMessage() + ";purchase_data:" + name, "google");
        }
        return true;
    }

    /**
     * Carries a numeric code beside the message; every throw in this class uses 6, and its catch
     * blocks pass on only the message.
     */
    public class GooglePayException extends Exception {
        private int errorCode;

        public GooglePayException(final int errorCode) {
            this.errorCode = errorCode;
        }

        public GooglePayException(final int errorCode, final String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
