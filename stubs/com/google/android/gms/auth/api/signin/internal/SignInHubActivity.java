/*
 * Stand-in for Google Play services' sign-in screen (SignInHubActivity, not rebuilt): it answers at
 * once for the Google account a test or a run hands in with signInAs, with a fresh server auth
 * code for the requested client id, and answers "cancelled" when none is handed in.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInHubActivity extends Activity {
	public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.server_client_id";
	public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.account_id";
	public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.server_auth_code";

	private static String accountId;

	/** The Google account that signs in next; null makes the screen answer "cancelled". */
	public static synchronized void signInAs(String googleAccountId) {
		accountId = googleAccountId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String account;
		synchronized (SignInHubActivity.class) {
			account = accountId;
		}
		String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
		if (account == null || clientId == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_ID, account)
					.putExtra(EXTRA_SERVER_AUTH_CODE, clientId + "/" + UUID.randomUUID()));
		}
		finish();
	}
}
