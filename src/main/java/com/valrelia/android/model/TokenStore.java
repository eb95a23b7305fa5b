/*
 * Reads and writes the tourist account record through JsonPrefs under one fixed key, separate from
 * the signed-in account's key. load passes a new TouristUserParceable as the fallback.
 */
package com.valrelia.android.model;

import android.content.Context;

/**
 * 遊客帳號的本地紀錄，沒有時讀到空的紀錄
 */
public class TokenStore {
	private static final String KEY = "tourist_user";
	private final Context context;

	public TokenStore(Context context) {
		this.context = context;
	}

	public TouristUserParceable load() {
		return JsonPrefs.load(context, KEY, new TouristUserParceable());
	}

	public void save(TouristUserParceable tourist) {
		JsonPrefs.save(context, KEY, tourist);
	}
}
