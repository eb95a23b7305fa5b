/*
 * Stand-in for Google Play services' GoogleApiAvailability (Google sign-in), under the obfuscated
 * names the SDK calls: b.b() = getInstance(), a(context) = isGooglePlayServicesAvailable(context).
 * The services are there when the sign-in screen stand-in is declared in the app's manifest.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class b {
	private static final b instance = new b();

	/** getInstance */
	public static b b() {
		return instance;
	}

	/** isGooglePlayServicesAvailable */
	public int a(Context context) {
		Intent signIn = new Intent(context, SignInHubActivity.class);
		return context.getPackageManager().resolveActivity(signIn, 0) != null ? ConnectionResult.SUCCESS
				: ConnectionResult.SERVICE_MISSING;
	}
}
