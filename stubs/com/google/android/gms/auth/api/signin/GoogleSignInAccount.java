/*
 * Stand-in for Google Play services' GoogleSignInAccount (Google sign-in), with the obfuscated
 * names the SDK calls: g() = getId(), j() = getServerAuthCode().
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id;
	private final String serverAuthCode;

	public GoogleSignInAccount(String id, String serverAuthCode) {
		this.id = id;
		this.serverAuthCode = serverAuthCode;
	}

	/** getId */
	public String g() {
		return id;
	}

	/** getServerAuthCode */
	public String j() {
		return serverAuthCode;
	}
}
