package com.calravik.callback;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.LogUtils;

/**
 * SDK CallBack Listener - Logout
 * SDK回調監聽-登出帳號
 */
final class LogoutListener implements CallbackListener{
	/**
	 * Callback when an error occurs while logging out<br>
	 * 登出發生錯誤時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onError(ValreLiaError error) {
		LogUtils.d("onError\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
		ValreLiaCallBack.callback("Logout", error.getErrorCode(),
				error.getErrorMessage());
	}

	/**
	 * Callback when failed to logout<br>
	 * 登出失敗時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onFailed(ValreLiaError error) {
		LogUtils.d("onFailed\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
		ValreLiaCallBack.callback("Logout", error.getErrorCode(),
				error.getErrorMessage());
	}

	/**
	 * Callback when logout succeed<br>
	 * 登出成功的回傳<br>
	 * 
	 * @param bundle
	 *            Containing keys below<br>
	 *            tips<br>
	 */
	@Override
	public void onSuccess(Bundle bundle) {
		LogUtils.d("onSuccess");
		// A missing "tips" key passes null on to the callback.
		String tips = bundle.getString("tips");
		/** 登出後，清除偏好設定資料 */
		ValreLiaCenter.instance.prefs.edit().clear().commit();
		// Runs after the preference commit, so the receiver already sees cleared preferences.
		// Success always uses code 10010.
		ValreLiaCallBack.callback("Logout", 10010,
				tips);
	}
}
