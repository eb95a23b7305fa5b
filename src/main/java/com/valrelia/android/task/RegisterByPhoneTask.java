/*
 * Creates an account from tel, country_id, nickname, captcha and password in params. The API's
 * string result is put under "request", not "result", so readers of this task's success bundle
 * must use that key.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 手機註冊：以簡訊驗證碼（"captcha"）建立帳號，新的 uid 放在 "request"
 */
public class RegisterByPhoneTask extends BaseTask {
	public RegisterByPhoneTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		Bundle bundle = new Bundle();
		bundle.putString("request", api.registerByPhone(context, params.getString("tel"), params.getString("country_id"),
				params.getString("nickname"), params.getString("captcha"), params.getString("password")));
		return bundle;
	}
}
