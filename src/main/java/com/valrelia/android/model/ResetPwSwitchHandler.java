/*
 * Saves the reset-password page address from a switch model. handle reads only the model's url and
 * writes it to preferences under one fixed key.
 */
package com.valrelia.android.model;

import android.content.Context;

import com.valrelia.android.utils.PrefUtils;

/**
 * 開啟的重設密碼開關：記下重設密碼的網頁
 */
public class ResetPwSwitchHandler {
	private static final String KEY_URL = "reset_pw_url";
	private final Context context;

	public ResetPwSwitchHandler(Context context) {
		this.context = context;
	}

	public void handle(ResetPwSwitchModel model) {
		PrefUtils.putString(context, KEY_URL, model.url);
	}
}
