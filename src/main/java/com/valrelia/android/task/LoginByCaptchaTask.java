/*
 * Registers an account from username, captcha and password in params and puts the API's string
 * result under "result". A captcha missing from params is passed as null.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 帳號註冊（伺服器要求時帶圖形驗證碼），新的 uid 放在 "result"
 */
public class LoginByCaptchaTask extends BaseTask {
	public LoginByCaptchaTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		Bundle bundle = new Bundle();
		bundle.putString("result", api.registerAccount(context, params.getString("username"), params.getString("captcha"),
				params.getString("password")));
		return bundle;
	}
}
