/*
 * Background thread that sends the exit request through LoginHelper, stores the reply on the
 * shared sdk fields and calls onExit only when the JSON has result 1. An empty reply, any other
 * result or a parse error ends the thread without calling the listener.
 */
package com.valrelia.android;

import com.valrelia.android.callbacklistener.ExitCallbackListener;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONObject;

class ExitTask extends Thread {
	final ValreLia sdk;
	final ExitCallbackListener exitListener;

	ExitTask(ValreLia sdk, ExitCallbackListener listener) {
		super();
		this.sdk = sdk;
		this.exitListener = listener;
	}

	@Override
	public void run() {
		LoginHelper loginHelper = new LoginHelper(sdk.context);
		sdk.responseText = loginHelper.requestExit();
		if (sdk.responseText == null || sdk.responseText.equalsIgnoreCase("")) {
			return;
		}
		try {
			sdk.responseJson = new JSONObject(sdk.responseText);
			// 確認是否為成功的資料回應
			if (1 == sdk.responseJson.getInt("result")) {
				exitListener.onExit();
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}		
	}

}
