/*
 * Makes the same API call as LoginByPasswordTask, except that the uid from params is sent as the
 * third argument instead of an empty string. The auth result goes under "auth".
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 帳號密碼登入，並帶上本機記住的 uid 與令牌，成功時帶回 "auth"
 */
public class LoginByUidTask extends BaseTask {
	public LoginByUidTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		return authBundle(api.loginByPassword(context, params.getString("username"), params.getString("pwd"),
				params.getString("uid"), params.getString("access_key")));
	}
}
