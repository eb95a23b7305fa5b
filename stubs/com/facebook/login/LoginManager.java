/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook login): opens the login screen
 * (FacebookActivity) for a result and turns that result into the current token and a callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
	/** The Facebook SDK's request code for its login screen. */
	public static final int REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		FacebookSdk.getApplicationContext();
		// In this stub, the permissions are not passed on. The SDK asks the user for them on its
		// login screen.
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_TOKEN) == null) {
					callback.onError(new FacebookException("Login returned no token"));
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
							data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
							data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
				return true;
			}
		});
	}
}
