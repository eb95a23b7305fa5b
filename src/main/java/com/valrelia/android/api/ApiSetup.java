/*
 * Replaces the shared ApiClient with one built from AppConfig.host, points PayReporter at it, and
 * then sends the activation report.
 */
package com.valrelia.android.api;

import android.app.Activity;

import com.valrelia.android.model.AppConfig;

/**
 * SDK 初始化時設定 API 主機與回報
 */
public class ApiSetup {

	/** 以 AppConfig.host 建立主機清單，送出之前存下的回報與啟動回報（每個安裝只送一次） */
	public static void init(Activity activity) {
		ApiClient.instance = new ApiClient(AppConfig.host);
		// PayReporter.apiConfig still holds the earlier instance captured when its class was set
		// up. It must be reassigned here, before the PayReporter below queues anything.
		PayReporter.apiConfig = ApiClient.instance;
		new PayReporter(activity.getApplicationContext()).reportActivate();
	}
}
