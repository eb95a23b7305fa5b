/*
 * Stand-in for Google Play services' Scope (Google sign-in): a requested permission.
 */
package com.google.android.gms.common.api;

public final class Scope {
	/**
	 * In this stub, the URI is not kept.
	 */
	public Scope(String uri) {
	}
}
