/*
 * One process-wide pooled client, built once when the class loads and shared by all threads, runs
 * every request; executeForString returns the whole body as a UTF-8 string.
 */
package com.valrelia.android.api.asynchttp;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * SDK 共用的 HTTP 連線。請求失敗時丟出 HttpFailure（unchecked），由呼叫端換成自己的例外
 */
public class HttpManager {
	private static final int TIMEOUT_MS = 10000;

	private static final HttpClient client = createClient();

	/** Android 的 org.apache.http 舊版 API（與 SpeedTestExecutor 相同），新版的 HttpClients 在 Android 上沒有 */
	private static HttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		// The same 10 second limit applies to connecting, to each socket read, and to waiting for
		// a free pooled connection.
		ConnManagerParams.setTimeout(params, TIMEOUT_MS);
		// At most 32 open connections overall and 8 to any one host and port; a ninth concurrent
		// request to the same host waits for a free connection, up to the 10 second limit.
		ConnManagerParams.setMaxTotalConnections(params, 32);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(8));
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/** 連線失敗（cause 為 IOException）或伺服器回傳非 2xx（訊息帶狀態碼） */
	public static class HttpFailure extends RuntimeException {
		HttpFailure(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/** 執行請求並回傳內容 */
	public static String executeForString(Context context, HttpUriRequest request) {
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so the entity is consumed and its
			// connection goes back to the pool even when a failure is thrown; a missing entity
			// yields "".
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status < 200 || status >= 300) {
				// A bad-status failure has no cause, which sets it apart from a connection error.
				throw new HttpFailure("HTTP " + status + " " + request.getURI(), null);
			}
			return body;
		} catch (IOException e) {
			throw new HttpFailure(e.getMessage(), e);
		}
	}
}
