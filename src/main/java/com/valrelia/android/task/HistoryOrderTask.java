/*
 * Queries one page of order history and adapts the generic task callbacks to
 * HistoryOrderCallbackListener; onStart and onFinish map to nothing. The result travels as a JSON
 * string under "result" and is parsed back on the main thread. Every outcome is first reported
 * through PayReporter.
 */
package com.valrelia.android.task;

import android.app.Activity;
import android.os.Bundle;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.AuthApi;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.HistoryOrderCallbackListener;
import com.valrelia.android.callbacklistener.TaskCallBackListener;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查詢歷史訂單（"startTime"、"endTime"、"pageSize"、可無的 "nextPageToken"），結果交給 HistoryOrderCallbackListener
 */
public class HistoryOrderTask extends BaseTask {

	public HistoryOrderTask(Activity context, final HistoryOrderCallbackListener listener, Bundle params) {
		super(context, new TaskCallBackListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(Bundle bundle) {
				try {
					// A string that does not parse is reported as failure code -1 with the
					// parser's message.
					listener.onSuccess(new JSONObject(bundle.getString("result")));
				} catch (JSONException e) {
					LogUtils.printExceptionStackTrace(e);
					listener.onFailed(-1, e.getMessage());
				}
			}

			@Override
			public void onFailed(Bundle bundle) {
				listener.onFailed(bundle.getInt("e_code"), bundle.getString("message"));
			}
		}, params);
	}

	@Override
	protected Bundle run(AuthApi api) throws ValreLiaExceptionCode {
		Bundle bundle = new Bundle();
		// Stored as text because a Bundle has no slot for a JSONObject.
		bundle.putString("result", api.queryHistoryOrders(context, params.getLong("startTime"), params.getLong("endTime"),
				params.getInt("pageSize"), params.getString("nextPageToken")).toString());
		return bundle;
	}

	@Override
	protected void onPostExecute(Bundle bundle) {
		// 查詢結果也回報（loginType 0 帳號，1 遊客）
		boolean failed = bundle.containsKey("e_code");
		new PayReporter(context).reportQueryOrders(params.getLong("startTime"), params.getLong("endTime"),
				params.getInt("pageSize"), params.getString("nextPageToken"),
				DynamicLoader.utils.checkIsLogined(context) ? 0 : 1, failed ? 0 : 1, bundle.getInt("e_code"),
				bundle.getString("message"));
		super.onPostExecute(bundle);
	}
}
