/*
 * Binds a phone number to a signed-in account by passing tel, country_id, captcha, access_key and
 * pwd from params to the API. Success carries an empty Bundle, and a missing key is passed as
 * null.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 已登入帳號（"access_key"）綁定手機號碼
 */
public class BindPhoneTask extends BaseTask {
	public BindPhoneTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		api.bindPhone(context, params.getString("tel"), params.getString("country_id"), params.getString("captcha"),
				params.getString("access_key"), params.getString("pwd"));
		return new Bundle();
	}
}
