/*
 * Stand-in for Google Play services' ConnectionResult (Google sign-in), with the obfuscated member
 * name the SDK calls: b() = getErrorCode().
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	/** getErrorCode */
	public int b() {
		return errorCode;
	}
}
