/*
 * Stand-in for AppsFlyer's install-attribution callback (com.appsflyer:af-android-sdk 4.x, not
 * used from a registry here): the listener passed to AppsFlyerLib.init.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String errorMessage);

	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String errorMessage);
}
