/*
 * Stand-in for AppsFlyer's tracking library (com.appsflyer.AppsFlyerLib, 4.x API): keeps the key,
 * customer id and listener it is given, and records the events it tracks in `events` instead of
 * sending them to AppsFlyer's servers.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	/** Tracked events, in order: each event name, the launch at startTracking included. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	String devKey;
	String customerUserId;
	AppsFlyerConversionListener conversionListener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
		devKey = key;
		conversionListener = listener;
		return this;
	}

	public void startTracking(Application application) {
		if (devKey != null) {
			events.add("af_app_launch");
		}
	}

	/**
	 * In this stub, the event values are dropped and only the name is recorded locally. The
	 * library reports the event to AppsFlyer.
	 */
	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		if (devKey != null) {
			events.add(eventName);
		}
	}
}
