/*
 * Sends uid, real name and ID card number from params to verifyRealName. Success is an empty
 * Bundle, and a rejection arrives only as a ValreLiaExceptionCode turned into BaseTask's error
 * bundle.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 實名驗證
 */
public class VerifyRealNameTask extends BaseTask {
	public VerifyRealNameTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		api.verifyRealName(context, params.getString("uid"), params.getString("real_name"), params.getString("id_card"));
		return new Bundle();
	}
}
