/*
 * Stand-in for Google Play services' GoogleApiAvailability (Google sign-in): the services are there
 * when the sign-in screen stand-in is declared in the app's manifest.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		Intent signIn = new Intent(context, SignInHubActivity.class);
		// In this stub, only whether the sign-in screen resolves is checked, not the installed
		// Play services version.
		return context.getPackageManager().resolveActivity(signIn, 0) != null ? ConnectionResult.SUCCESS
				: ConnectionResult.SERVICE_MISSING;
	}
}
