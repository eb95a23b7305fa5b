/*
 * Signs in with username and pwd, passing an empty string where LoginByUidTask passes a remembered
 * uid. access_key is taken from params, and the returned auth goes under "auth".
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 帳號密碼登入，成功時帶回 "auth"
 */
public class LoginByPasswordTask extends BaseTask {
	public LoginByPasswordTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		return authBundle(api.loginByPassword(context, params.getString("username"), params.getString("pwd"), "",
				params.getString("access_key")));
	}
}
