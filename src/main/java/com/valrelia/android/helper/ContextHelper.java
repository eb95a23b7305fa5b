/*
 * Keeps the saved login record and the process-wide session in step. Every save path builds or
 * updates a UserParcelable, writes it through LoginInfoStore and then calls applySession, the only
 * place here that sets AppConfig.uid and AppConfig.payToken. restoreSession rebuilds the session
 * from storage and falls back to a logged-in tourist from TokenStore. The instance methods use the
 * Context given to setContext, so setContext must run before save, clear, recordLogin or
 * updateUser.
 */
package com.valrelia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;

/**
 * 登入紀錄的管理：保存、清除與更新本地的帳號與遊客紀錄，並以登入的帳號設定 AppConfig 的 uid 與付款令牌
 */
public class ContextHelper {
	private static ContextHelper instance;
	private Context context;

	private ContextHelper() {
	}

	public static synchronized ContextHelper getInstance() {
		if (instance == null) {
			instance = new ContextHelper();
		}
		return instance;
	}

	public ContextHelper setContext(Activity context) {
		this.context = context;
		return this;
	}

	/** 登入的帳號成為目前的帳號 */
	public static void applySession(UserParcelable user) {
		// Both uid and token must be non-empty, or both AppConfig fields are cleared; saving an
		// empty UserParcelable, as clear does, therefore logs the session out.
		boolean loggedIn = !TextUtils.isEmpty(user.uid) && !TextUtils.isEmpty(user.access_token);
		AppConfig.uid = loggedIn ? user.uid : null;
		AppConfig.payToken = loggedIn ? user.access_token : null;
	}

	/** 保存的帳號成為目前的帳號；帳號未登入時為登入中的遊客 */
	public static void restoreSession(Context context) {
		UserParcelable user = new LoginInfoStore(context).load();
		TouristUserParceable tourist = new TokenStore(context).load();
		// The saved account wins whenever it has a token; otherwise the tourist's uid is turned
		// into text with String.valueOf for the session.
		if (TextUtils.isEmpty(user.access_token) && tourist.is_login) {
			user = new UserParcelable();
			user.uid = String.valueOf(tourist.uid);
			user.access_token = tourist.access_token;
		}
		applySession(user);
	}

	private static void fill(UserParcelable user, ValreLiaAuth auth) {
		user.uid = auth.uid;
		user.access_token = auth.accessToken;
		user.expire_in = toLong(auth.expireIn);
		user.long_expire_in = toLong(auth.longExpireIn);
		profile(user, auth);
	}

	private static void profile(UserParcelable user, ValreLiaAuth auth) {
		// An empty nickname from the server keeps the one already on the record, but avatar and
		// small avatar are always overwritten, even with null.
		if (!TextUtils.isEmpty(auth.nickname)) {
			user.nickname = auth.nickname;
		}
		user.avatar = auth.avatar;
		user.s_avatar = auth.smallAvatar;
	}

	private static long toLong(String value) {
		try {
			// A missing or non-numeric expiry, such as null or "", becomes 0.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void save(UserParcelable user) {
		new LoginInfoStore(context).save(user);
		applySession(user);
	}

	/** 清除目前的帳號，遊客也登出 */
	public void clear() {
		save(new UserParcelable());
		DynamicLoader.utils.loginoutTourist(context);
	}

	/** 第三方帳號（platform 1 Google，2 Facebook）登入 */
	public void saveThirdParty(ValreLiaAuth auth, int platform) {
		UserParcelable user = new UserParcelable();
		fill(user, auth);
		user.platform = platform;
		user.third_accessKey = auth.accessToken;
		save(user);
	}

	/** 本平台帳號以帳號密碼登入 */
	public void saveAccount(ValreLiaAuth auth, String username, String password) {
		UserParcelable user = new UserParcelable();
		fill(user, auth);
		user.username = username;
		user.password = password;
		user.original_password = password;
		user.refresh_token = auth.accessToken;
		save(user);
	}

	/** 保存已換上新令牌的帳號 */
	public void saveUser(UserParcelable user, ValreLiaAuth auth) {
		fill(user, auth);
		// Platform 0 is an own-platform account, whose refresh_token is kept equal to the new
		// access token; other platforms leave refresh_token unchanged.
		if (user.platform == 0) {
			user.refresh_token = auth.accessToken;
		}
		save(user);
	}

	/** 帳號登入完成：帳號成為目前的登入，遊客登出 */
	public void recordLogin(UserParcelable user, ValreLiaAuth auth) {
		DynamicLoader.utils.loginoutTourist(context);
		UserParcelable saved = new LoginInfoStore(context).load();
		// Only the stored record is applied, and only when its uid matches the server's.
		if (TextUtils.equals(saved.uid, auth.uid)) {
			applySession(saved);
		}
	}

	/** 以伺服器給的暱稱與頭像更新保存的帳號 */
	public void updateUser(UserParcelable user, ValreLiaAuth auth) {
		UserParcelable saved = new LoginInfoStore(context).load();
		// If the stored record belongs to a different uid, nothing is changed or saved.
		if (!TextUtils.equals(saved.uid, auth.uid)) {
			return;
		}
		profile(saved, auth);
		save(saved);
	}
}
