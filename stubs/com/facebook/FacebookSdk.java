/*
 * Stand-in for the Facebook SDK's FacebookSdk (Facebook login and app events, not served by a
 * registry for this build): remembers that the SDK was set up for the application.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static synchronized Context getApplicationContext() {
		if (applicationContext == null) {
			throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
		}
		return applicationContext;
	}
}
