package com.valrelia.android.dc.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Wraps the caller's callback. A fresh response with code 0 is applied and cached. A failed
 * request, an unparsable body or another code falls back to the cached copy.
 */
class BusinessConfigCallback implements ResponseCallback {

    final ResponseCallback callback;
    final DataConfigApi manager;
    final Context context;

    BusinessConfigCallback(DataConfigApi dataConfigApi, ResponseCallback responseCallback, Context context) {
        this.callback = responseCallback;
        this.manager = dataConfigApi;
        this.context = context;
    }

    @Override
    public void onFailure(Throwable throwable) {
        manager.loadBusinessConfigCache(context, callback);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.optInt("code", -1);
            // A missing code reads as -1. Any nonzero code falls back to the cached copy.
            if (code == 0) {
                manager.applyBusinessConfig(json, callback);
                manager.saveBusinessConfigCache(context, response);
            } else {
                manager.loadBusinessConfigCache(context, callback);
            }
        } catch (Exception e) {
            manager.loadBusinessConfigCache(context, callback);
        }
    }
}
