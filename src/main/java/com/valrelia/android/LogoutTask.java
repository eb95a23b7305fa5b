/*
 * Worker thread that sends the logout request and reports on this thread. Result 1 gives a Bundle
 * with result 1 and a localized tip string, and any other result gives the server's error_code and
 * error_msg. An empty reply or an exception gives code 2001 with the generic failure text.
 */
package com.valrelia.android;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONObject;

class LogoutTask extends Thread {
	final ValreLia sdk;
	final CallbackListener listener;
	

	LogoutTask(ValreLia sdk,  CallbackListener listener) {
		super();
		this.sdk = sdk;

		this.listener = listener;
	}

	@Override
	public void run() {
		LoginHelper loginHelper = new LoginHelper(sdk.context);
		sdk.responseText = loginHelper.requestLogout();

		if (sdk.responseText == null || sdk.responseText.equalsIgnoreCase("")) {
			listener.onError(new ValreLiaError(
					2001, sdk.errorMessage));
			return;
		}
		try {
			sdk.responseJson = new JSONObject(sdk.responseText);
			// 確認是否為成功的資料回應
			if (1 == sdk.responseJson.getInt("result")) {
				Bundle bundle = new Bundle();
				bundle.putInt("result", 1);
				bundle.putString("tips", sdk.context.getResources().getString(
						ResourceIds.StringIds.logoutTips));
				listener.onSuccess(bundle);
				
			} else {
				// If error_code or error_msg is missing, getInt or getString throws and the catch
				// below reports code 2001 instead.
				listener.onFailed(new ValreLiaError(sdk.responseJson
						.getInt("error_code"), sdk.responseJson
						.getString("error_msg")));
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
			listener.onError(new ValreLiaError(
					2001, sdk.errorMessage));
		}
	}
	
}
