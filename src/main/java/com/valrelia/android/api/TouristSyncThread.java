/*
 * Re-checks a tourist who logged in offline by logging in again with only the stored token, then
 * either refreshes the stored profile or clears the login, in both cases only if the store still
 * holds that same token.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.helper.ContextHelper;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * 遊客離線登入後的背景確認
 */
public class TouristSyncThread extends AccountSyncThread {
	private final TouristUserParceable tourist;

	public TouristSyncThread(Context context, TouristUserParceable tourist) {
		super(context);
		this.tourist = tourist;
	}

	@Override
	protected ValreLiaAuth sync() throws ValreLiaExceptionCode, HttpException, IOException {
		// Empty uid and third-party key with platform 0: the tourist is identified by its token
		// alone.
		return DynamicLoader.authApi.login(context, "", tourist.access_token, "", "", 0, null);
	}

	@Override
	protected void onSynced(ValreLiaAuth auth) {
		TokenStore store = new TokenStore(context);
		TouristUserParceable saved = store.load();
		// Another login may have replaced the stored tourist meanwhile, and its data must not be
		// overwritten.
		if (!TextUtils.equals(saved.access_token, tourist.access_token)) {
			return;
		}
		// An empty nickname keeps the stored one, but the avatars are always overwritten, even
		// with null.
		if (!TextUtils.isEmpty(auth.nickname)) {
			saved.nickname = auth.nickname;
		}
		saved.avatar = auth.avatar;
		saved.s_avatar = auth.smallAvatar;
		store.save(saved);
	}

	@Override
	protected void onRejected() {
		TokenStore store = new TokenStore(context);
		TouristUserParceable saved = store.load();
		if (TextUtils.equals(saved.access_token, tourist.access_token)) {
			saved.access_token = null;
			saved.is_login = false;
			store.save(saved);
			ContextHelper.restoreSession(context);
		}
	}
}
