/*
 * Re-checks a stored authorization. The "auth" parcelable from params is cast to ValreLiaAuth and
 * sent to verifyAuth, and the auth that comes back is returned under the same key.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.AuthApi;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;

/**
 * 向伺服器確認 "auth" 的授權仍有效，成功時帶回 "auth"
 */
public class VerifyAuthTask extends BaseTask {
	public VerifyAuthTask(Context context, TaskCallBackListener listener, Bundle params) {
		super(context, listener, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		return authBundle(api.verifyAuth(context, (ValreLiaAuth) params.getParcelable("auth")));
	}
}
