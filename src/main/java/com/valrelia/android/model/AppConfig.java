/*
 * Holds the SDK's runtime settings as plain static fields shared across the process. Nothing here
 * persists them, so they hold only what init, the screens or the session code last wrote in this
 * process.
 */
package com.valrelia.android.model;

import android.app.Activity;
import android.provider.Settings;

/**
 * SDK 的執行設定。init 寫入遊戲給的值，畫面從啟動參數寫入其餘的值，登入後寫入帳號與付款令牌
 */
public class AppConfig {
	public static String gameId;
	public static String countryId;
	public static String partnerId;
	/** SDK 伺服器位址（scheme://host:port） */
	public static String host;
	public static String sdkVersion;
	public static String version;

	public static String androidId;
	public static String imei;
	public static String channelId;

	public static String appId;
	public static String appKey;
	public static String key;
	public static String channel;
	public static String serverId;
	public static String merchantId;
	public static String roleId;
	public static String gameExtra;
	public static String signature;

	public static String sdkTag;
	public static String gameKey;
	public static String reportSdkTag;
	public static String reportVersion;
	public static String reportGameKey;

	/** 已登入帳號的 uid 與付款令牌，登出時清空 */
	public static String uid;
	public static String payToken;

	public static void init(Activity activity, String gameid, String countryid, String partnerid,
			String host, String sdkName, String sdkVersion, boolean isGoogleSdk, String version) {
		gameId = gameid;
		countryId = countryid;
		partnerId = partnerid;
		AppConfig.host = host;
		AppConfig.sdkVersion = sdkVersion;
		AppConfig.version = version;
		// ANDROID_ID is read on each init through the activity's ContentResolver.
		androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 遊戲以 init 的這兩個位置傳入 appKey 與 serverId
		appKey = gameKey = reportGameKey = countryid;
		serverId = partnerid;
		// sdkTag and reportSdkTag both take sdkName, and reportVersion mirrors version.
		sdkTag = reportSdkTag = sdkName;
		reportVersion = version;
	}
}
