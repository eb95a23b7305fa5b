/*
 * Stand-in for Google Play services' GoogleSignInOptions (Google sign-in). The sign-in screen
 * stand-in reads only the client id.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
	/** The user's id and basic profile. */
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

	final String serverClientId;

	GoogleSignInOptions(String serverClientId) {
		this.serverClientId = serverClientId;
	}

	public static final class Builder {
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			serverClientId = options.serverClientId;
		}

		public Builder requestScopes(Scope scope, Scope... more) {
			// In this stub, scopes are dropped, and requestEmail below is ignored too. The library
			// adds both to the options it builds.
			return this;
		}

		public Builder requestServerAuthCode(String clientId) {
			serverClientId = clientId;
			return this;
		}

		public Builder requestEmail() {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(serverClientId);
		}
	}
}
