/*
 * Re-checks an account that logged in offline by logging in again with its stored uid and token,
 * hands a success to the shared context helper's updateUser, and on rejection calls loginoutUser.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.UserParcelable;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * 帳號（本平台或第三方）離線登入後的背景確認
 */
public class UserSyncThread extends AccountSyncThread {
	private final UserParcelable user;

	public UserSyncThread(Context context, UserParcelable user) {
		super(context);
		this.user = user;
	}

	@Override
	protected ValreLiaAuth sync() throws ValreLiaExceptionCode, HttpException, IOException {
		// Platform 0 sends no third-party key; any other platform, for example 2, sends the stored
		// third_accessKey.
		String thirdAccessKey = user.platform == 0 ? "" : user.third_accessKey;
		return DynamicLoader.authApi.login(context, user.uid, user.access_token, "", thirdAccessKey, user.platform,
				null);
	}

	@Override
	protected void onSynced(ValreLiaAuth auth) {
		DynamicLoader.contextHelper.updateUser(user, auth);
	}

	@Override
	protected void onRejected() {
		// 只在保存的仍是這個令牌時清除（期間可能已換了帳號）
		if (TextUtils.equals(new LoginInfoStore(context).load().access_token, user.access_token)) {
			DynamicLoader.utils.loginoutUser(context);
		}
	}
}
