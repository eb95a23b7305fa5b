/*
 * Stand-in for Google Play services' ApiException (Google sign-in): a failed call; its message is
 * the status code, as the library gives it when the status has no text.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public ApiException(int statusCode) {
		super(statusCode + ": ");
	}
}
