/*
 * Completes a login by sending access_token and the SMS activation code to verifyCode. The auth it
 * returns is wrapped under "auth" for onSuccess.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 以簡訊驗證碼（"activation"）驗證 "access_token" 的登入，成功時帶回 "auth"
 */
public class LoginByTokenTask extends BaseTask {
	public LoginByTokenTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		return authBundle(api.verifyCode(context, params.getString("access_token"), params.getString("activation")));
	}
}
