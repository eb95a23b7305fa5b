/*
 * Its single method takes no arguments, so listeners learn nothing about why the account failed.
 */
package com.valrelia.android.callbacklistener;

/**
 * 已儲存的帳號被伺服器判為失效時回調
 */
public interface AccountCallBackListener {
	void onAccountInvalid();
}
