package com.calravik.callback;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.LogUtils;

/**
 * SDK CallBack Listener - Register
 * SDK回調監聽-註冊
 */
final class RegisterListener implements CallbackListener{
	/**
	 * Callback when an error occurs while registering<br>
	 * 註冊發生錯誤時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onError(ValreLiaError error) {
		LogUtils.d("onError\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
		ValreLiaCallBack.callback("Register", error.getErrorCode(),
				error.getErrorMessage());
	}

	/**
	 * Callback when failed to register<br>
	 * 註冊失敗時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onFailed(ValreLiaError error) {
		LogUtils.d("onFailed\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
		// Error and failure both forward the SDK code and message unchanged under "Register".
		ValreLiaCallBack.callback("Register", error.getErrorCode(),
				error.getErrorMessage());
	}

	/**
	 * Callback when register succeed<br>
	 * 註冊成功的回傳<br>
	 * 
	 * @param bundle
	 *            Containing keys below<br>
	 *            result<br>
	 */
	@Override
	public void onSuccess(Bundle bundle) {
		LogUtils.d("onSuccess");
		/** 註冊成功後，清除偏好設定資料 */
		ValreLiaCenter.instance.prefs.edit().clear().commit();
		// Called after the commit, so the receiver sees cleared preferences. Payload is the
		// bundle's "result" string, null when the key is missing; code is always 10010.
		ValreLiaCallBack.callback("Register", 10010,
				bundle.getString("result"));
	}
}
