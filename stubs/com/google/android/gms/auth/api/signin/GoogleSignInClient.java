/*
 * Stand-in for Google Play services' GoogleSignInClient (Google sign-in), with the obfuscated
 * names the SDK calls: h() = getSignInIntent(), i() = signOut().
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	/** getSignInIntent */
	public Intent h() {
		return new Intent(activity, SignInHubActivity.class)
				.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
	}

	/** signOut: the stand-in keeps no signed-in session, each sign-in asks the screen again */
	public void i() {
	}
}
