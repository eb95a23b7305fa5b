/*
 * Singleton ConfigService that pairs config requests with caching in DcStorage. refreshConfig
 * queues CdnConfigLoader to reapply the cached timeouts, then fetches the hot config, which
 * ConfigRequestCallback applies and caches. requestConfig posts a copy of the model tagged with
 * action "config" and wraps the caller's callback in BusinessConfigCallback. That wrapper applies
 * and caches a reply with code 0, and otherwise falls back to the BUSINESS_CONFIG cache through
 * loadBusinessConfigCache.
 */
package com.valrelia.android.dc.api;

import android.content.Context;

import com.valrelia.android.dc.domain.model.DataUpModel;
import com.valrelia.android.dc.utils.DcDataUtils;
import com.valrelia.android.dc.utils.DcLog;
import com.valrelia.android.dc.utils.DcStorage;
import com.valrelia.android.dc.utils.DcThreadPool;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class DataConfigApi implements ConfigService {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private volatile static DataConfigApi instance;
    private final String cdnConfigKey = "CDN_CONFIG";
    private final String businessConfigKey = "BUSINESS_CONFIG";

    private ConfigHttpClient requester;

    public static ConfigService getInstance() {
        if (instance == null) {
            synchronized (DataConfigApi.class) {
                if (instance == null) {
                    instance = new DataConfigApi();
                }
            }
        }
        return instance;
    }

    private DataConfigApi() {
        requester = new ConfigHttpClient();
    }

    /**
     * A missing or unparsable cache reaches the caller as onFailure with the parse error.
     * Otherwise the caller gets onSuccess with the cached JSON, re-serialized by
     * applyBusinessConfig.
     */
    void loadBusinessConfigCache(Context context, ResponseCallback callback) {
        try {
            String json = (String) DcStorage.get(context, businessConfigKey, "");
            JSONObject data = new JSONObject(json);
            applyBusinessConfig(data, callback);
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    void saveCdnConfigCache(Context context, String data) {
        try {
            DcStorage.put(context, cdnConfigKey, data);
        } catch (Throwable e) {
            DcLog.printException(e);
        }
    }

    /**
     * synchronized so that CdnConfigLoader on DcThreadPool and a network callback never apply
     * settings at the same time.
     */
    synchronized void applyCdnConfig(JSONObject data) {
        ApiSettings.getInstance().applySwitchConfig(data);
    }

    /**
     * Host settings are applied before the callback runs. If the callback's onSuccess throws, the
     * same callback also receives onFailure.
     */
    synchronized void applyBusinessConfig(JSONObject data, ResponseCallback callback) {
        ApiSettings.getInstance().applyHostConfig(data);
        try {
            callback.onSuccess(data.toString());
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    private void loadCdnConfigCache(Context context) {
        // Reading and parsing the cache runs on DcThreadPool, so refreshConfig returns without
        // waiting for it.
        DcThreadPool.getInstance().execute(new CdnConfigLoader(this, context));
    }

    final void saveBusinessConfigCache(Context context, String data) {
        try {
            DcStorage.put(context, businessConfigKey, data);
        } catch (Throwable e) {
            DcLog.printException(e);
        }
    }

    private void fetchHotConfig(Context context) {
        requester.fetchHotConfig(new ConfigRequestCallback(this, context));
    }

    /**
     * 渠道号校验
     *
     * @param client        OkHttpClient
     * @param schemaHost    请求的主机地址
     * @return HTTP状态码
     */
    @Override
    public int verifyChannel(OkHttpClient client, String schemaHost) throws IOException {
        return requester.verifyChannel(client, schemaHost);
    }

    /**
     * 配置文件更新接口
     */
    @Override
    public void refreshConfig(Context context) {
        // Both steps only queue work, and refreshConfig returns at once.
        loadCdnConfigCache(context);
        fetchHotConfig(context);
    }

    @Override
    public void requestConfig(Context context, DataUpModel model, ResponseCallback callback) {
        DataUpModel upModel = new DataUpModel();
        DcDataUtils.getInstance().copyModel(upModel, model);
        // The action name is set on the new object, not on model.
        upModel.setAction_name("config");
        Map<String, Object> params = DcDataUtils.getInstance().toParamMap(upModel);
        requester.fetchTimeConfig(params, new BusinessConfigCallback(this,callback, context));
    }

    @Override
    public void sendHeartbeat(DataUpModel data) {
        Map<String, Object> params = DcDataUtils.getInstance().toParamMap(data);
        // No callback is given, so the heartbeat's outcome never reaches the caller.
        requester.sendHeartbeat(params, null);
    }

}
