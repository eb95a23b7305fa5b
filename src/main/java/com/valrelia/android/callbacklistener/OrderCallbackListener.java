package com.valrelia.android.callbacklistener;

/**
 * 付款結果回調，cpOrderNo 為遊戲的訂單號
 */
public interface OrderCallbackListener {
	/**
	 * Every method gets the game's order number, so a caller can match concurrent payments;
	 * success adds bsTradeNo.
	 */
	void onError(String cpOrderNo, ValreLiaError error);

	void onFailed(String cpOrderNo, ValreLiaError error);

	void onSuccess(String cpOrderNo, String bsTradeNo);
}
