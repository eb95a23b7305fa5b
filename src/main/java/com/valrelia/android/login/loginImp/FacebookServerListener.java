/*
 * Receives the app server's reply to the Facebook loginByChannel call, dismisses any progress
 * dialog through ProgressDialogUtils and hands the reply Bundle unchanged to the LoginListener
 * with platform 2, as success or failure.
 */
package com.valrelia.android.login.loginImp;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.callbacklistener.SimpleTaskCallBackListener;
import com.valrelia.android.utils.ProgressDialogUtils;

class FacebookServerListener extends SimpleTaskCallBackListener {
	/**
	 * Kept to reach FacebookLogin's listener through the callback.
	 */
	final FacebookLoginCallback loginCallback;

	FacebookServerListener(
			FacebookLoginCallback facebookLoginCallback,
			Context context) {
		super(context);
		loginCallback = facebookLoginCallback;
	}

	@Override
	public void onFailed(Bundle data) {
		ProgressDialogUtils.dismiss();
		loginCallback.facebookLogin.listener.doAfterLoginFail(data, 2);
	}

	@Override
	public void onSuccess(Bundle data) {
		ProgressDialogUtils.dismiss();
		loginCallback.facebookLogin.listener.doAfterLoginSuccess(data, 2);
	}
}
