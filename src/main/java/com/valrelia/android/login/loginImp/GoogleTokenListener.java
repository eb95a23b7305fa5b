/*
 * Forwards the server's reply to the Google bindTourist call to the LoginListener with platform 1,
 * the same tag GoogleAccountListener uses in login mode, and leaves the progress dialog alone.
 */
package com.valrelia.android.login.loginImp;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.callbacklistener.SimpleTaskCallBackListener;

class GoogleTokenListener extends SimpleTaskCallBackListener {
	final GoogleLogin googleLogin;

	GoogleTokenListener(
			GoogleLogin gl,
			Context context) {
		super(context);
		googleLogin = gl;
	}

	@Override
	public void onFailed(Bundle data) {
		googleLogin.listener.doAfterLoginFail(data, 1);
	}

	@Override
	public void onSuccess(Bundle data) {
		googleLogin.listener.doAfterLoginSuccess(data, 1);
	}
}
