/*
 * An immutable pair of error code and message: both fields are final, set only in the constructor,
 * and read only through getters.
 */
package com.valrelia.android.callbacklistener;

/**
 * 回給遊戲的錯誤碼與訊息
 */
public class ValreLiaError {
	private final int errorCode;
	private final String errorMessage;

	public ValreLiaError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
