/*
 * Relays user-info results to ValreLiaCallBack under "GetUserInfo". Errors and failures pass the
 * error's code and message, while success repacks the Bundle's fields into one JSON string sent
 * with code 10010. Each outcome is logged through LogUtils first.
 */
package com.calravik.callback;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK CallBack Listener - UserInfo
 * SDK回調監聽-獲取使用者資訊
 */
final class UserInfoListener implements CallbackListener{
	/**
	 * Callback when an error occurs while pulling userinfo<br>
	 * 獲取使用者資訊發生錯誤時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onError(ValreLiaError error) {
		LogUtils.d("onError\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
		ValreLiaCallBack.callback("GetUserInfo", error.getErrorCode(),
				error.getErrorMessage());
	}

	/**
	 * Callback when failed to pull userinfo<br>
	 * 獲取使用者資訊失敗時的回傳<br>
	 * 
	 * @param error
	 *            ValreLiaError
	 */
	@Override
	public void onFailed(ValreLiaError error) {
		LogUtils.d("onFailed\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
		ValreLiaCallBack.callback("GetUserInfo", error.getErrorCode(),
				error.getErrorMessage());
	}

	/**
	 * Callback when pulling userinfo succeed<br>
	 * 獲取使用者資訊成功的回傳<br>
	 * 
	 * @param bundle
	 *            Containing keys below<br>
	 *            uid<br>
	 *            username<br>
	 *            access_token<br>
	 *            expire_times<br>
	 *            refresh_token<br>
	 *            last_login_time<br>
	 *            avatar<br>
	 *            s_avatar<br>
	 */
	@Override
	public void onSuccess(Bundle bundle) {
		// Bundle.getString returns null for an absent key, and org.json's put with a null value
		// removes the key, so a missing field is left out of the JSON rather than sent as null.
		String uid = bundle.getString("uid");
		String username = bundle.getString("username");
		String access_token = bundle.getString("access_token");
		String expire_times = bundle.getString("expire_times");
		String refresh_token = bundle.getString("refresh_token");
		String lastLoginTime = bundle.getString("last_login_time");
		String avatar = bundle.getString("avatar");
		String s_avatar = bundle.getString("s_avatar");
		// The access and refresh tokens are kept out of the log line; only uid, username, expiry
		// and last-login time are written.
		LogUtils.d("onSuccess\nuid: " + uid + " username: " + username
				+ " expire_times: " + expire_times
				+ " lastLoginTime: " + lastLoginTime);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("username", username);
			jsonObject.put("access_token", access_token);
			jsonObject.put("expire_times", expire_times);
			jsonObject.put("refresh_token", refresh_token);
			// The only renamed key: the Bundle's "last_login_time" goes out as "lastLoginTime",
			// while every other key keeps its Bundle name.
			jsonObject.put("lastLoginTime", lastLoginTime);
			jsonObject.put("avatar", avatar);
			jsonObject.put("s_avatar", s_avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ValreLiaCallBack.callback("GetUserInfo", 10010,
				jsonObject.toString());
	}
}
