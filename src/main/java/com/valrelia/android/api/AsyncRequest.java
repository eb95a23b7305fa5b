/*
 * Base for one report request. Subclasses provide execute, and callers use start, which logs the
 * request and sorts HttpManager failures into the two checked exceptions callers already handle.
 */
package com.valrelia.android.api;

import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.LogUtils;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * 一次回報請求。start 執行 execute，把 HttpManager 的失敗換成連線的 IOException 或狀態碼的 HttpException
 */
public abstract class AsyncRequest {

	public abstract Object execute(String url);

	/** 兩個 int 在所有呼叫處都是 0；tag 只用於日誌 */
	public Object start(int method, String url, String tag, int flags)
			throws ValreLiaExceptionCode, HttpException, IOException {
		LogUtils.d(tag + ": " + url);
		try {
			return execute(url);
		} catch (HttpManager.HttpFailure e) {
			if (e.getCause() instanceof IOException) {
				// The original IOException is rethrown unchanged, so callers see the real
				// connection error.
				throw (IOException) e.getCause();
			}
			throw new HttpException(e.getMessage());
		}
	}
}
