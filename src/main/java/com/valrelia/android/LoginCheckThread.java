/*
 * Asks the server on a background thread whether the user is logged in and reports the answer
 * through the listener. The raw text and parsed JSON are stored in the sdk's shared responseText
 * and responseJson fields, which other request threads also write. A null or empty reply, or
 * unparsable JSON, gives onError with code 2001. Result 1 gives onSuccess with a Bundle holding
 * result and the logined flag; any other result gives onFailed with the server's error_code and
 * error_msg.
 */
package com.valrelia.android;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCheckThread extends Thread {
    final ValreLia sdk;
    final CallbackListener listener;
    LoginCheckThread(ValreLia sdk, CallbackListener listener) {super(); this.sdk = sdk; this.listener = listener;}
    @Override
    public void run() {
        LoginHelper loginHelper = new LoginHelper(sdk.context);
        sdk.responseText = loginHelper.checkLogin();
        if (sdk.responseText == null || sdk.responseText.equalsIgnoreCase("")) {
            listener.onError(new ValreLiaError(2001, sdk.errorMessage));
        } else {
            try {
                sdk.responseJson = new JSONObject(sdk.responseText);
                if (1 == sdk.responseJson.getInt("result")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 1);
                    // getBoolean throws if logined is missing, so such a reply ends in the
                    // JSONException branch as error 2001 even though result was 1.
                    bundle.putBoolean("logined", sdk.responseJson.getBoolean("logined"));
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
