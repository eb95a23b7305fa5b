/*
 * Immutable pair of a dialing code, read through getCode, and a region number exposed as a public
 * final field.
 */
package com.valrelia.android.model;

/**
 * 國家或地區：電話區號與送給伺服器的地區編號
 */
public class CountryInfo {
	private final int code;
	public final int region;

	public CountryInfo(int code, int region) {
		this.code = code;
		this.region = region;
	}

	public int getCode() {
		return code;
	}
}
