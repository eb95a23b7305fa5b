/*
 * Receives the server reply to the Facebook bindTourist call; like FacebookServerListener it
 * dismisses any progress dialog and passes the Bundle to the LoginListener with platform 2, so the
 * listener gets the same tag in both modes.
 */
package com.valrelia.android.login.loginImp;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.callbacklistener.SimpleTaskCallBackListener;
import com.valrelia.android.utils.ProgressDialogUtils;

class FacebookTokenListener extends SimpleTaskCallBackListener {
	final FacebookTokenCallback tokenCallback;

	FacebookTokenListener(
			FacebookTokenCallback facebookTokenCallback,
			Context context) {
		super(context);
		tokenCallback = facebookTokenCallback;
	}

	@Override
	public void onFailed(Bundle data) {
		ProgressDialogUtils.dismiss();
		tokenCallback.facebookLogin.listener.doAfterLoginFail(data, 2);
	}

	@Override
	public void onSuccess(Bundle data) {
		ProgressDialogUtils.dismiss();
		tokenCallback.facebookLogin.listener.doAfterLoginSuccess(data, 2);
	}
}
