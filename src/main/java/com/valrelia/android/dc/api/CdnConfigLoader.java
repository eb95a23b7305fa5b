/*
 * Background task, queued by DataConfigApi.refreshConfig, that reapplies the cached CDN config
 * (the timeout switches) from DcStorage. When nothing usable is cached, the parse throws inside
 * run and is only logged, and ApiSettings keeps its current values.
 */
package com.valrelia.android.dc.api;

import android.content.Context;

import com.valrelia.android.dc.utils.DcLog;
import com.valrelia.android.dc.utils.DcStorage;

import org.json.JSONObject;

class CdnConfigLoader implements Runnable {

    final DataConfigApi manager;
    final Context context;

    CdnConfigLoader(DataConfigApi dataConfigApi, Context context) {
        this.manager = dataConfigApi;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String json = (String) DcStorage.get(context, "CDN_CONFIG", "");
            JSONObject data = new JSONObject(json);
            manager.applyCdnConfig(data);
        } catch (Throwable e) {
            DcLog.error("No network config!");
        }
    }
}
