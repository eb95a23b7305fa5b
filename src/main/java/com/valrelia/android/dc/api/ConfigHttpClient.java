/*
 * Builds and sends the SDK's config HTTP requests with OkHttp. verifyChannel is a blocking GET on
 * a client the caller supplies. fetchHotConfig, fetchTimeConfig and sendHeartbeat each build a
 * fresh OkHttpClient with ApiSettings' fast timeouts and no automatic retry, then hand the request
 * to OkHttpCall in async mode with the given delivery thread and callback. The time-config and
 * heartbeat requests read their base URL from SchemaHostList.bestSchemaHost at call time and add
 * HostFailoverInterceptor; the hot-config request uses a fixed URL.
 */
package com.valrelia.android.dc.api;

import com.valrelia.android.dc.domain.model.HttpMethod;
import com.valrelia.android.dc.domain.model.RuntimeThread;
import com.valrelia.android.dc.domain.model.Timeout;
import com.valrelia.android.dc.net.HostFailoverInterceptor;
import com.valrelia.android.dc.net.HttpRequestBuilder;
import com.valrelia.android.dc.net.OkHttpCall;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigHttpClient {

    /**
     * 同步请求,校验渠道号
     */
    public int verifyChannel(OkHttpClient client, String schemaHost) throws IOException {
        String url = schemaHost + "/app/verify.channel";
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl(url);
        builder.setMethod(HttpMethod.GET);

        Call call = client.newCall(builder.build());
        Response response = call.execute();
        // The body is never read, so closing frees the connection at once. The status code was
        // already parsed and stays readable.
        response.close();
        return response.code();
    }

    /**
     * 构建CallBack请求 ,配置文件的读取
     */
    public void fetchHotConfig(final ResponseCallback callback) {
        OkHttpCall.OkHttpCallBuilder okHttpCallBuilder = new OkHttpCall.OkHttpCallBuilder();
        okHttpCallBuilder.setAsync(true);
        okHttpCallBuilder.setThreadModeAndCallback(RuntimeThread.EXECUTOR, callback);

        OkHttpCall call = okHttpCallBuilder.build();

        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl("https://static.config.example/gamesdk/dataSdkHotConfig.json");
        builder.setMethod(HttpMethod.GET);
        Request request = builder.build();

        // Read when the request is built, so a switch config applied earlier already affects this
        // request.
        Timeout timeout = ApiSettings.getInstance().getFastTimeout();

        // With retries off, a failed connection is reported instead of being silently tried again.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();

        call.enqueue(client, request);
    }

    /**
     * 获取初始化配置信息
     */
    public void fetchTimeConfig(Map<String, Object> params, ResponseCallback callback) {
        String bestSchemaHost = ApiSettings.getInstance()
                .getHostList()
                .bestSchemaHost();
        String url = bestSchemaHost + "/app/time/conf";

        OkHttpCall.OkHttpCallBuilder callBuilder = new OkHttpCall.OkHttpCallBuilder();
        callBuilder.setAsync(true);
        callBuilder.setThreadModeAndCallback(RuntimeThread.MAIN, callback);

        OkHttpCall call = callBuilder.build();

        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl(url);
        builder.setMethod(HttpMethod.POST);
        builder.setParams(params);
        Request request = builder.build();
        Timeout timeout = ApiSettings.getInstance().getFastTimeout();

        // Unlike the hot-config client, this one adds HostFailoverInterceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new HostFailoverInterceptor())
                .build();

        call.enqueue(client, request);
    }

    /**
     * Same flow as fetchTimeConfig but for the heartbeat path. DataConfigApi passes a null
     * callback here.
     */
    public void sendHeartbeat(Map<String, Object> params, ResponseCallback callback) {
        String bestSchemaHost = ApiSettings.getInstance()
                .getHostList()
                .bestSchemaHost();
        String url = bestSchemaHost + "/app/time/heartbeat";

        OkHttpCall.OkHttpCallBuilder callBuilder = new OkHttpCall.OkHttpCallBuilder();
        callBuilder.setAsync(true);
        callBuilder.setThreadModeAndCallback(RuntimeThread.MAIN, callback);
        OkHttpCall call = callBuilder.build();

        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.setUrl(url);
        builder.setMethod(HttpMethod.POST);
        builder.setParams(params);
        Request request = builder.build();
        Timeout timeout = ApiSettings.getInstance().getFastTimeout();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new HostFailoverInterceptor())
                .build();

        call.enqueue(client, request);
    }
}
