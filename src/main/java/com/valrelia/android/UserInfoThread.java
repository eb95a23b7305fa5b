/*
 * Fetches the logged-in user's profile on a background thread and reports it through the listener,
 * following the same path as LoginCheckThread. The reply is stored in the sdk's shared
 * responseText and responseJson fields. A null or empty reply or bad JSON gives onError with code
 * 2001, and a result other than 1 gives onFailed with the server's error_code and error_msg. On
 * result 1, the Bundle carries the profile fields as strings.
 */
package com.valrelia.android;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoThread extends Thread {
    final ValreLia sdk;
    final CallbackListener listener;
    UserInfoThread(ValreLia sdk, CallbackListener listener) {super(); this.sdk = sdk; this.listener = listener;}
    @Override
    public void run() {
        LoginHelper loginHelper = new LoginHelper(sdk.context);
        sdk.responseText = loginHelper.getUserInfo();
        if (sdk.responseText == null || sdk.responseText.equalsIgnoreCase("")) {
            listener.onError(new ValreLiaError(2001, sdk.errorMessage));
        }
        else {
            try {
                sdk.responseJson = new JSONObject(sdk.responseText);
                if (1 == sdk.responseJson.getInt("result")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 1);
                    // optString returns an empty string for a missing key, so absent profile
                    // fields reach the Bundle empty rather than failing the call. A numeric value
                    // such as an expire time of 3600 is stored as the string "3600".
                    bundle.putString("uid", sdk.responseJson.optString("uid"));
                    bundle.putString("username", sdk.responseJson.optString("username"));
                    bundle.putString("access_token", sdk.responseJson.optString("access_token"));
                    bundle.putString("expire_times", sdk.responseJson.optString("expire_times"));
                    bundle.putString("refresh_token", sdk.responseJson.optString("refresh_token"));
                    bundle.putString("last_login_time", sdk.responseJson.optString("last_login_time"));
                    bundle.putString("s_avatar", sdk.responseJson.optString("s_avatar"));
                    bundle.putString("avatar", sdk.responseJson.optString("avatar"));
                    listener.onSuccess(bundle);
                } else {
                    listener.onFailed(new ValreLiaError(sdk.responseJson.getInt("error_code"), sdk.responseJson.getString("error_msg")));
                }
            } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
                listener.onError(new ValreLiaError(2001, sdk.errorMessage));
            }
        }
    }
}
