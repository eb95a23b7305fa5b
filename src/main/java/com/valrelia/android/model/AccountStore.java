/*
 * Loads and saves the remembered-accounts map as one JSON record under a fixed key through
 * JsonPrefs; when nothing has been saved, load returns the newly constructed UNamePwdMap
 * unchanged.
 */
package com.valrelia.android.model;

import android.content.Context;

/**
 * 記住的帳號密碼清單（登入畫面的下拉選單）
 */
public class AccountStore {
	private static final String KEY = "saved_accounts";
	private final Context context;

	public AccountStore(Context context) {
		this.context = context;
	}

	public UNamePwdMap load() {
		return JsonPrefs.load(context, KEY, new UNamePwdMap());
	}

	public void save(UNamePwdMap accounts) {
		JsonPrefs.save(context, KEY, accounts);
	}
}
