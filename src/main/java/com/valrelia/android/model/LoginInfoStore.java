/*
 * Reads and writes the signed-in account record through JsonPrefs under one fixed key; load passes
 * a new UserParcelable as the fallback.
 */
package com.valrelia.android.model;

import android.content.Context;

/**
 * 目前帳號的本地紀錄，沒有時讀到空的紀錄
 */
public class LoginInfoStore {
	private static final String KEY = "login_user";
	private final Context context;

	public LoginInfoStore(Context context) {
		this.context = context;
	}

	public UserParcelable load() {
		return JsonPrefs.load(context, KEY, new UserParcelable());
	}

	public void save(UserParcelable user) {
		JsonPrefs.save(context, KEY, user);
	}
}
