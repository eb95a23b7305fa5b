/*
 * Contract that DataConfigApi.getInstance returns: channel verification, config refresh, the
 * time-config request and the heartbeat.
 */
package com.valrelia.android.dc.api;

import android.content.Context;

import com.valrelia.android.dc.domain.model.DataUpModel;

import java.io.IOException;

import okhttp3.OkHttpClient;

public interface ConfigService {

    int verifyChannel(OkHttpClient client, String schemaHost) throws IOException;

    /**
     * 配置文件更新接口
     */
    void refreshConfig(Context context);

    /**
     * The time-config result arrives asynchronously through callback rather than as a return
     * value.
     */
    void requestConfig(Context context, DataUpModel model, ResponseCallback callback);

    void sendHeartbeat(final DataUpModel data);
}
