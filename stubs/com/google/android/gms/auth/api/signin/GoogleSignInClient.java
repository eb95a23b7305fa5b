/*
 * Stand-in for Google Play services' GoogleSignInClient (Google sign-in).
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

	public Intent getSignInIntent() {
		return new Intent(activity, SignInHubActivity.class)
				.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
	}

	/** The stand-in keeps no signed-in session, each sign-in asks the screen again. */
	public void signOut() {
	}
}
