/*
 * Fetches the SDK config and copies three switches into the TimeUtils singleton on the background
 * thread. Success carries an empty Bundle.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

import org.json.JSONObject;

/**
 * 取得伺服器的設定，更新登入畫面的開關
 */
public class InitSdkTask extends BaseTask {
	public InitSdkTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		JSONObject config = api.getSdkConfig(context);
		TimeUtils times = TimeUtils.getInstance();
		// Only the value 1 enables a switch. A missing quick_login or register counts as 1 and
		// stays on, while a missing auth_submit counts as 0. A value such as quick_login 2 turns
		// the switch off.
		times.quickLoginEnabled = config.optInt("quick_login", 1) == 1;
		times.registerEnabled = config.optInt("register", 1) == 1;
		times.authSubmitEnabled = config.optInt("auth_submit", 0) == 1;
		return new Bundle();
	}
}
