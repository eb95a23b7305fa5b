/*
 * Asks the API to send an SMS code for tel and country_id, passing captcha and the reset_pwd flag
 * through unchanged. Success carries an empty Bundle, since the call's result is not used.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 傳送簡訊驗證碼；"reset_pwd" 為 "1" 時用於重設密碼，"" 用於註冊
 */
public class ResetPasswordTask extends BaseTask {
	public ResetPasswordTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		api.sendCode(context, params.getString("tel"), params.getString("country_id"), params.getString("captcha"),
				params.getString("reset_pwd"));
		return new Bundle();
	}
}
