/*
 * Read-only accessors for the SDK's identifying values, with isGoogleSDK as the one boolean flag.
 */
package com.valrelia.android.dynamic;

/**
 * SDK 的常數，內建為 SdkConstant，DExt.jar 可替換
 */
public interface IConstant {
	String getSDK_NAME();

	boolean isGoogleSDK();

	String getSDK_Version();

	String getVersion();

	String getPLATFORM();

	String getTYPE();
}
