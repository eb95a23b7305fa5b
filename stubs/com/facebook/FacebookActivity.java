/*
 * Stand-in for the Facebook SDK's FacebookActivity (the Facebook login screen, not rebuilt): it
 * answers at once for the user a test or a run hands in with signInAs, with a fresh token, and
 * answers "cancelled" when none is handed in.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {
	public static final String EXTRA_USER_ID = "com.facebook.user_id";
	public static final String EXTRA_TOKEN = "com.facebook.token";
	public static final String EXTRA_EXPIRES = "com.facebook.expires";

	private static String userId;

	/** The Facebook user who signs in next; null makes the login screen answer "cancelled". */
	public static synchronized void signInAs(String facebookUserId) {
		userId = facebookUserId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String user;
		synchronized (FacebookActivity.class) {
			user = userId;
		}
		if (user == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, user)
					.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""))
					.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + 60L * 86400 * 1000));
		}
		finish();
	}
}
