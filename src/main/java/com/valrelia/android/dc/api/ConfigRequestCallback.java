/*
 * Handles the reply to the hot-config request. A parsable body is applied to the ApiSettings
 * timeouts and then cached under CDN_CONFIG, where CdnConfigLoader reapplies it later. A failure
 * or a bad body is only logged.
 */
package com.valrelia.android.dc.api;

import android.content.Context;

import com.valrelia.android.dc.utils.DcLog;

import org.json.JSONObject;

/**
 * 用来保存请求后的初始化配置信息
 */
class ConfigRequestCallback implements ResponseCallback {

    final DataConfigApi manager;
    final Context context;

    ConfigRequestCallback(DataConfigApi dataConfigApi, Context context) {
        this.manager = dataConfigApi;
        this.context = context;
    }

    @Override
    public void onFailure(Throwable throwable) {
        // getMessage may be null, and the log then reads "...due to null".
        String message = "Requesting network config fail, due to " + throwable.getMessage();
        DcLog.error(message);
    }

    @Override
    public void onSuccess(String response) {
        try {
            // Parsing comes first, so a body that is not JSON is neither applied nor cached.
            JSONObject json = new JSONObject(response);
            manager.applyCdnConfig(json);
            manager.saveCdnConfigCache(context, response);
        } catch (Throwable e) {
            DcLog.printException(e);
        }
    }
}
