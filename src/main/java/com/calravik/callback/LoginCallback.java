/*
 * Turns the SDK's login outcome into a ValreLiaCallBack "Login" report. Errors and failures pass
 * the SDK's own code and message on. A success packs the account fields into a JSON string sent
 * with code 10010, and stores username, uid and nickname in the preferences that testPay reads.
 */
package com.calravik.callback;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginCallback implements CallbackListener
{
    @Override
    public void onError(ValreLiaError error) {
        ValreLiaCallBack.callback("Login", error.getErrorCode(), error.getErrorMessage());
        LogUtils.d("onError\nErrorCode : " + error.getErrorCode() + "\nErrorMessage : " + error.getErrorMessage());
    }

    @Override
    public void onFailed(ValreLiaError error) {
        ValreLiaCallBack.callback("Login", error.getErrorCode(), error.getErrorMessage());
        LogUtils.d("onFailed\nErrorCode : " + error.getErrorCode() + "\nErrorMessage : " + error.getErrorMessage());
    }

    @Override
    public void onSuccess(Bundle data) {
        LogUtils.d("onSuccess");
        String uid = data.getString("uid");
        String username = data.getString("username");
        String access_token = data.getString("access_token");
        String expire_times = data.getString("expire_times");
        String refresh_token = data.getString("refresh_token");
        String nickname = data.getString("nickname");
        // A null nickname becomes an empty string so the JSON keeps the key; JSONObject.put drops
        // a key whose value is null, which is what happens to the other fields when they are
        // missing.
        if (nickname == null) {
            nickname = "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("username", username);
            json.put("access_token", access_token);
            json.put("expire_times", expire_times);
            json.put("refresh_token", refresh_token);
            json.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clearing first removes the previous account's keys, and each commit writes
        // synchronously. A null username leaves its key absent, which testPay treats as not logged
        // in.
        ValreLiaCenter.instance.prefs.edit().clear().commit();
        ValreLiaCenter.instance.prefs.edit().putString("username", username).commit();
        ValreLiaCenter.instance.prefs.edit().putString("uid", uid).commit();
        ValreLiaCenter.instance.prefs.edit().putString("nickname", nickname).commit();

        ValreLiaCallBack.callback("Login", 10010, json.toString());
    }
}
