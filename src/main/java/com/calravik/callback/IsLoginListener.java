package com.calravik.callback;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.LogUtils;

/**
 * SDK CallBack Listener - IsLogin
 * SDK回調監聽-檢查登入狀態
 */
final class IsLoginListener implements CallbackListener {
	/**
	 * Callback when an error occurs while checking login<br>
	 * 檢查登入發生錯誤時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onError(ValreLiaError error) {
		// Errors and failures both forward the SDK's own code and message under "IsLogin", so this
		// call alone does not tell them apart.
		ValreLiaCallBack.callback("IsLogin", error.getErrorCode(),
				error.getErrorMessage());
		LogUtils.d("onError\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
	}

	/**
	 * Callback when failed to check login<br>
	 * 檢查登入失敗時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onFailed(ValreLiaError error) {
		ValreLiaCallBack.callback("IsLogin", error.getErrorCode(),
				error.getErrorMessage());
		LogUtils.d("onFailed\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
	}

	/**
	 * Callback on check login succeed<br>
	 * 檢查登入成功的回傳<br>
	 * 
	 * @param bundle
	 *            Containing keys below<br>
	 *            logined<br>
	 */
	@Override
	public void onSuccess(Bundle bundle) {
		LogUtils.d("onSuccess");
		// Success always reports code 10010 with a boolean; a missing "logined" key is reported as
		// false.
		ValreLiaCallBack.callback("IsLogin", 10010,
				bundle.getBoolean("logined", false));
	}
}
