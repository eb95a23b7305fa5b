/*
 * Signs in with a third-party account. channel_user_id, access_key, google_code, refresh_token and
 * channel_type come from params, with channel_type reading 0 when absent. The returned auth is
 * wrapped under "auth".
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 第三方帳號（channel_type 1 Google，2 Facebook）登入，成功時帶回 "auth"
 */
public class LoginByChannelTask extends BaseTask {
	public LoginByChannelTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		return authBundle(api.loginByChannel(context, params.getString("channel_user_id"), params.getString("access_key"),
				params.getString("google_code"), params.getString("refresh_token"), params.getInt("channel_type")));
	}
}
