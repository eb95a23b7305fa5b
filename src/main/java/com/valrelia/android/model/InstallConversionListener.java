/*
 * Receives AppsFlyer's install-conversion and app-open attribution callbacks and only writes each
 * payload or error to the debug log under the AppsFlyer tag. Nothing is stored or forwarded, so
 * none of the SDK's state depends on these results.
 */
package com.valrelia.android.model;

import com.appsflyer.AppsFlyerConversionListener;
import com.valrelia.android.utils.LogUtils;

import java.util.Map;

/**
 * AppsFlyer 的安裝歸因回呼，只記錄結果
 */
public class InstallConversionListener implements AppsFlyerConversionListener {
	@Override
	public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
		LogUtils.d("AppsFlyer", "install conversion: " + conversionData);
	}

	@Override
	public void onInstallConversionFailure(String errorMessage) {
		LogUtils.d("AppsFlyer", "install conversion failed: " + errorMessage);
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> attributionData) {
		LogUtils.d("AppsFlyer", "app open attribution: " + attributionData);
	}

	@Override
	public void onAttributionFailure(String errorMessage) {
		LogUtils.d("AppsFlyer", "attribution failed: " + errorMessage);
	}
}
