/*
 * Stand-in for the Facebook SDK's AppEventsLogger (Facebook app events): records the app's
 * activations in this process.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
	public static int activations;

	public static synchronized void activateApp(Context context) {
		FacebookSdk.getApplicationContext();
		activations++;
	}
}
