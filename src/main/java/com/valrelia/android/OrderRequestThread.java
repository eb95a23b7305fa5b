package com.valrelia.android;

import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.callbacklistener.OrderCallbackListener;
import com.valrelia.android.helper.OrderHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one order request off the calling thread. The listener is called on this worker thread.
 * When offline, no request is made and the listener is not called here.
 */
class OrderRequestThread extends Thread {
    final ValreLia sdk;
    final String appId;
    final String userId;
    final String productId;
    final String productName;
    final int amount;
    final int quantity;
    final String cpOrderId;
    final String notifyUrl;
    final String extra;
    final String sign;
    final OrderCallbackListener listener;
    OrderRequestThread(ValreLia sdk, String appId, String userId, String productId, String productName, int amount, int quantity, String cpOrderId, String notifyUrl, String extra, String sign, OrderCallbackListener listener) {
        super();this.sdk = sdk; this.appId = appId;this.userId = userId; this.productId = productId;this.productName = productName; this.amount = amount;
        this.quantity = quantity; this.cpOrderId = cpOrderId;this.notifyUrl = notifyUrl; this.extra = extra;
        this.sign = sign;this.listener = listener;}
    @Override
    public void run() {
        LogUtils.d("-------------------->"+ appId + " "+userId +" "+ productId);
        if (!DynamicLoader.utils.isConnectingToInternet(sdk.context)) {
            // A PayForwardListener that wraps this thread is posted through the sdk instead of
            // making a request.
            sdk.postCallback(new PayForwardListener(this));
        }
        else {
            OrderHelper orderHelper = new OrderHelper(sdk.context);
            // The response is kept in local variables: other request threads write the sdk's fields.
            String responseText = orderHelper.createOrder(appId, userId, productId, productName, amount, quantity, cpOrderId, notifyUrl, extra, sign);
            // A null or empty response ends in onError with code 2001 and sdk.errorMessage.
            // Unparseable JSON ends the same way.
            if (responseText == null || responseText.equalsIgnoreCase("")) {
                listener.onError(cpOrderId, new ValreLiaError(2001, sdk.errorMessage));
            } else {
                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    // Only result == 1 counts as success. Any other value goes to onFailed with
                    // the server's error_code and error_msg. A missing key throws and ends in
                    // onError.
                    if (1 == responseJson.getInt("result")) {
                        String bs_trade_no = responseJson.getString("bs_trade_no");
                        listener.onSuccess(cpOrderId, bs_trade_no);
                    } else {
                        listener.onFailed(cpOrderId, new ValreLiaError(responseJson.getInt("error_code"), responseJson.getString("error_msg")));
                    }
                } catch (JSONException e) {
                    LogUtils.printExceptionStackTrace(e);
                    listener.onError(cpOrderId, new ValreLiaError(2001, sdk.errorMessage));
                }
            }
        }
    }
}
