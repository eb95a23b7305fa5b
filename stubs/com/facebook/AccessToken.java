/*
 * Stand-in for the Facebook SDK's AccessToken (Facebook login): the signed-in user's token; the
 * current one is kept until logout or the next login.
 */
package com.facebook;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;
	private final long expiresAt;

	public AccessToken(String token, String userId, long expiresAt) {
		this.token = token;
		this.userId = userId;
		this.expiresAt = expiresAt;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken token) {
		// In this stub, the token is kept only in memory. The SDK also caches the current token in
		// shared preferences.
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() >= expiresAt;
	}
}
