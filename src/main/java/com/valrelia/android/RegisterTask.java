/*
 * Worker thread that registers only when DynamicLoader reports a network connection. Offline, it
 * hands the listener to ValreLia.postCallback instead of calling it. Online, result 1 passes the
 * whole raw reply text as "result", any other result passes the server's error code and message,
 * and an empty reply or a JSON error passes code 2001.
 */
package com.valrelia.android;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterTask extends Thread {
	final ValreLia sdk;
	final CallbackListener listener;
	
	
	RegisterTask(ValreLia sdk, CallbackListener listener) {
		super();
		this.sdk = sdk;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (DynamicLoader.utils.isConnectingToInternet(sdk.context)) {

			LoginHelper loginHelper = new LoginHelper(sdk.context);
			sdk.responseText = loginHelper.requestRegister();

			if (sdk.responseText == null || sdk.responseText.equalsIgnoreCase("")) {
				listener.onError(new ValreLiaError(
						2001, sdk.errorMessage));
				return;
			}
			try {
				sdk.responseJson = new JSONObject(sdk.responseText);
				if (1 == sdk.responseJson.getInt("result")) {
					Bundle bundle = new Bundle();
					bundle.putString("result", sdk.responseText);
					listener.onSuccess(bundle);
					
					
					
				} else {
					listener.onFailed(new ValreLiaError(sdk.responseJson.getInt("error_code"), sdk.responseJson.getString("error_msg")));
				}
			} catch (JSONException e) {
				LogUtils.printExceptionStackTrace(e);
				listener.onError(new ValreLiaError(
						2001, sdk.errorMessage));
			}
			
		} else {
			sdk.postCallback(listener);
		}
	}
	
}
