/*
 * Reads the cached user data through JsonPrefs under one fixed key and falls back to a new
 * UserinfoCache. Nothing here writes it.
 */
package com.valrelia.android.model;

import android.content.Context;

/**
 * 用戶資料快取的本地紀錄
 */
public class UserSessionStore {
	private static final String KEY = "user_session";
	private final Context context;

	public UserSessionStore(Context context) {
		this.context = context;
	}

	public UserinfoCache load() {
		return JsonPrefs.load(context, KEY, new UserinfoCache());
	}
}
