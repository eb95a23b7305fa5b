/*
 * Creates a payment order on a background thread and reports the outcome to an
 * OrderCallbackListener. Every callback carries the game's cpOrderId, so the caller can match
 * replies to orders. With no network connection, it posts a PayForwardListener through the sdk
 * instead of calling the server. Otherwise a null or empty reply or bad JSON gives onError with
 * code 2001, result 1 gives onSuccess with the server's bs_trade_no, and any other result gives
 * onFailed with the server's error_code and error_msg.
 */
package com.valrelia.android;

import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.callbacklistener.OrderCallbackListener;
import com.valrelia.android.helper.OrderHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class OrderRequestThread extends Thread {
    final ValreLia sdk;
    final String uid;
    final String username;
    final String role;
    final String serverId;
    /**
     * money and gameMoney are passed to createOrder unchanged, and this class makes no range check
     * on them.
     */
    final int money;
    final int gameMoney;
    final String cpOrderId;
    final String itemName;
    final String itemDesc;
    final String extensionInfo;
    final OrderCallbackListener listener;
    OrderRequestThread(ValreLia sdk, String uid, String username, String role, String serverId, int money, int gameMoney, String cpOrderId, String itemName, String itemDesc, String extensionInfo, OrderCallbackListener listener) {
        super();this.sdk = sdk; this.uid = uid;this.username = username; this.role = role;this.serverId = serverId; this.money = money;
        this.gameMoney = gameMoney; this.cpOrderId = cpOrderId;this.itemName = itemName; this.itemDesc = itemDesc;
        this.extensionInfo = extensionInfo;this.listener = listener;}
    @Override
    public void run() {
        LogUtils.d("-------------------->"+ uid + " "+username +" "+ role);
        // The connectivity check comes from DynamicLoader.utils, which is null until loadDynamic
        // has run.
        if (!DynamicLoader.utils.isConnectingToInternet(sdk.context)) {
            // The posted callback is handed this thread object, which gives it access to the order
            // fields and the listener.
            sdk.postCallback(new PayForwardListener(this));
        }
        else {
            OrderHelper orderHelper = new OrderHelper(sdk.context);
            // The response is kept in local variables: other request threads write the sdk's fields.
            String responseText = orderHelper.createOrder(uid, username, role, serverId, money, gameMoney, cpOrderId, itemName, itemDesc, extensionInfo);
            if (responseText == null || responseText.equalsIgnoreCase("")) {
                listener.onError(cpOrderId, new ValreLiaError(2001, sdk.errorMessage));
            } else {
                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    if (1 == responseJson.getInt("result")) {
                        // getString throws if bs_trade_no is missing, so a success reply without
                        // it is reported as error 2001 instead.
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
