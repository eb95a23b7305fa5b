/*
 * Stand-in for Google Play services' GoogleSignInOptions (Google sign-in), with the obfuscated
 * names the SDK calls: f = DEFAULT_SIGN_IN; Builder a(id) = requestServerAuthCode(id),
 * b() = requestEmail(), a() = build(). The sign-in screen stand-in reads only the client id.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
	/** DEFAULT_SIGN_IN: the user's id and basic profile */
	public static final GoogleSignInOptions f = new GoogleSignInOptions(null);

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
			return this;
		}

		/** requestServerAuthCode */
		public Builder a(String clientId) {
			serverClientId = clientId;
			return this;
		}

		/** requestEmail */
		public Builder b() {
			return this;
		}

		/** build */
		public GoogleSignInOptions a() {
			return new GoogleSignInOptions(serverClientId);
		}
	}
}
