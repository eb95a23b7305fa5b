/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushManager, not in any registry):
 * registration gives this install a token without a push server, local notifications are kept in
 * memory (`localMessages`), and the started/stopped activity is recorded (`foreground`).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class XGPushManager {
	public static final List<XGLocalMessage> localMessages = Collections.synchronizedList(new ArrayList<XGLocalMessage>());
	/** The activity the game last reported as started; null once it reported it stopped. */
	public static Activity foreground;
	/** This install's push token, made at the first registration. */
	public static String token;

	/**
	 * Calls back at once, on the caller's thread, with a locally made token and flag 0, unlike XG,
	 * which registers with its push server and calls back later.
	 */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		callback.onSuccess(token, 0);
	}

	/**
	 * The message is only stored and never shown, unlike XG, which schedules it as a notification.
	 */
	public static long addLocalNotification(Context context, XGLocalMessage message) {
		localMessages.add(message);
		return localMessages.size();
	}

	public static void clearLocalNotifications(Context context) {
		localMessages.clear();
	}

	public static void onActivityStarted(Activity activity) {
		foreground = activity;
	}

	public static void onActivityStoped(Activity activity) {
		if (foreground == activity) {
			foreground = null;
		}
	}
}
