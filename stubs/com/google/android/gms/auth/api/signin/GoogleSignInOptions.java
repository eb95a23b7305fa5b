/*
 * Stand-in for Google Play services' GoogleSignInOptions (Google sign-in), with the obfuscated
 * names the SDK calls: f = DEFAULT_SIGN_IN; Builder a(id) = requestServerAuthCode(id),
 * b() = requestEmail(), a() = build().
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
	/** DEFAULT_SIGN_IN: the user's id and basic profile */
	public static final GoogleSignInOptions f = new GoogleSignInOptions(new ArrayList<Scope>(), null, false);

	final List<Scope> scopes;
	final String serverClientId;
	final boolean email;

	GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean email) {
		this.scopes = scopes;
		this.serverClientId = serverClientId;
		this.email = email;
	}

	public static final class Builder {
		private final List<Scope> scopes;
		private String serverClientId;
		private boolean email;

		public Builder(GoogleSignInOptions options) {
			scopes = new ArrayList<Scope>(options.scopes);
			serverClientId = options.serverClientId;
			email = options.email;
		}

		public Builder requestScopes(Scope scope, Scope... more) {
			scopes.add(scope);
			scopes.addAll(Arrays.asList(more));
			return this;
		}

		/** requestServerAuthCode */
		public Builder a(String clientId) {
			serverClientId = clientId;
			return this;
		}

		/** requestEmail */
		public Builder b() {
			email = true;
			return this;
		}

		/** build */
		public GoogleSignInOptions a() {
			return new GoogleSignInOptions(scopes, serverClientId, email);
		}
	}
}
