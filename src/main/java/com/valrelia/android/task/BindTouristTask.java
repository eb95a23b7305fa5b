/*
 * Binds a tourist session to a third-party account. params supply both access keys, the Google
 * code, the refresh token and channel_type, which reads as 0 when absent. The returned auth goes
 * under "auth" via authBundle.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 遊客（"tour_access_key"）綁定第三方帳號，成功時帶回該帳號的 "auth"
 */
public class BindTouristTask extends BaseTask {
	public BindTouristTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		return authBundle(api.bindTourist(context, params.getString("tour_access_key"), params.getString("access_key"),
				params.getString("google_code"), params.getString("refresh_token"), params.getInt("channel_type")));
	}
}
