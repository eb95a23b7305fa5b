package com.valrelia.android.api.asynchttp;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * SDK 共用的 HTTP 連線。請求失敗時丟出 HttpFailure（unchecked），由呼叫端換成自己的例外
 */
public class HttpManager {
	private static final int TIMEOUT_MS = 10000;

	private static final CloseableHttpClient client = HttpClients.custom()
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
					.setSocketTimeout(TIMEOUT_MS).setConnectionRequestTimeout(TIMEOUT_MS).build())
			.setMaxConnPerRoute(8).setMaxConnTotal(32).build();

	/** 連線失敗（cause 為 IOException）或伺服器回傳非 2xx（status 為該狀態碼） */
	public static class HttpFailure extends RuntimeException {
		public final int status;

		HttpFailure(int status, String message, Throwable cause) {
			super(message, cause);
			this.status = status;
		}
	}

	/** 執行請求並回傳內容 */
	public static String executeForString(Context context, HttpUriRequest request) {
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status < 200 || status >= 300) {
				throw new HttpFailure(status, "HTTP " + status + " " + request.getURI(), null);
			}
			return body;
		} catch (IOException e) {
			throw new HttpFailure(0, e.getMessage(), e);
		}
	}
}
