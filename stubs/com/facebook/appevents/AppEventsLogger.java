/*
 * Stand-in for the Facebook SDK's AppEventsLogger (Facebook app events): like the SDK, it needs
 * FacebookSdk set up first; no events leave the device.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		// In this stub, this only checks that the SDK was set up; no activation event is logged.
		FacebookSdk.getApplicationContext();
	}
}
