/*
 * Worker thread that sends the login request, parses the JSON reply and calls the listener on this
 * same thread. Result 1 yields a Bundle of account fields, and any other result yields the
 * server's error_code and error_msg. An empty reply or any exception yields code 2001 with the
 * SDK's request-failed text.
 */
package com.valrelia.android;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONObject;

class LoginTask extends Thread {
	final ValreLia sdk;
	final CallbackListener listener;
	
	LoginTask(ValreLia sdk, CallbackListener listener) {
		super();
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void run() {
		LoginHelper loginHelper = new LoginHelper(sdk.context);
		sdk.responseText = loginHelper.requestLogin();
		// Logs only whether a reply arrived, never its content.
		LogUtils.e("login_response:" + (sdk.responseText == null ? "null" : "received"));
		if (sdk.responseText == null || sdk.responseText.equalsIgnoreCase("")) {
			listener.onError(new ValreLiaError(
					2001, sdk.errorMessage));
			return;
		}
		try {
			sdk.responseJson = new JSONObject(sdk.responseText);
			if (1 == sdk.responseJson.getInt("result")) {
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				// optString gives "" for an absent key, so every field is present in the Bundle
				// even when the server omits it.
				bundle.putString("uid", sdk.responseJson.optString("uid"));
				bundle.putString("username", sdk.responseJson.optString("username"));
				bundle.putString("nickname", sdk.responseJson.optString("nickname"));
				bundle.putString("access_token", sdk.responseJson.optString("access_token"));
				bundle.putString("expire_times", sdk.responseJson.optString("expire_times"));
				bundle.putString("refresh_token", sdk.responseJson.optString("refresh_token"));
				listener.onSuccess(bundle);
				
				
			} else {
				listener.onFailed(new ValreLiaError(
						sdk.responseJson.getInt("error_code"), sdk.responseJson.getString("error_msg")));
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
			listener.onError(new ValreLiaError(2001, sdk.errorMessage));
		}
	}

}
