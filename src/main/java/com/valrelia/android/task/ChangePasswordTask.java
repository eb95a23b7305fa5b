/*
 * Sends uid, the old password and the new password from params to the API. Nothing is returned, so
 * success is an empty Bundle, and only a thrown ValreLiaExceptionCode makes the task fail.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 修改密碼（"uid"、"old_pwd"、"new_pwd"）
 */
public class ChangePasswordTask extends BaseTask {
	public ChangePasswordTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		api.changePassword(context, params.getString("uid"), params.getString("old_pwd"), params.getString("new_pwd"));
		return new Bundle();
	}
}
