/*
 * Stand-in for Google Play services' GoogleApiClient (Google sign-in): only its connection
 * failure listener is used.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
