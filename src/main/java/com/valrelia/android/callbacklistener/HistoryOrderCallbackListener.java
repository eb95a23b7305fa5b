package com.valrelia.android.callbacklistener;

import org.json.JSONObject;

/**
 * 歷史訂單查詢的回調：成功時為伺服器的結果（訂單清單與下一頁的標記），失敗時為錯誤碼與文字
 */
public interface HistoryOrderCallbackListener {
	/**
	 * Success passes the raw JSONObject, so callers parse the orders and paging marker themselves.
	 */
	void onSuccess(JSONObject result);

	void onFailed(int code, String message);
}
