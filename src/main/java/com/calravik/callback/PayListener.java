/*
 * Turns each payment outcome for an order into a JSON string and forwards it to ValreLiaCallBack
 * under "Pay", then logs through ValreLiaCenter. Errors and failures carry the error's code with
 * "message" and "out_trade_no"; success carries "bs_trade_no" and "out_trade_no".
 */
package com.calravik.callback;

import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.callbacklistener.OrderCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/** 付款結果回調，以JSON格式回傳 */
final class PayListener implements OrderCallbackListener{
	@Override
	public void onError(String cpOrderNo, ValreLiaError error) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", error.getErrorMessage());
			jsonObject.put("out_trade_no", cpOrderNo);
			// The forward sits inside the try, so if building the JSON throws, no "Pay" callback
			// goes out for this order and only the stack trace and log remain.
			ValreLiaCallBack.callback("Pay", error.getErrorCode(),
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ValreLiaCenter.Log("onError\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
	}

	@Override
	public void onFailed(String cpOrderNo, ValreLiaError error) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("message", error.getErrorMessage());
			jsonObject.put("out_trade_no", cpOrderNo);
			ValreLiaCallBack.callback("Pay", error.getErrorCode(),
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ValreLiaCenter.Log("onFailed\nErrorCode : " + error.getErrorCode()
				+ "\nErrorMessage : " + error.getErrorMessage());
	}

	@Override
	public void onSuccess(String cpOrderNo, String bs_trade_no) {
		ValreLiaCenter.Log("onSuccess");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("bs_trade_no", bs_trade_no);
			jsonObject.put("out_trade_no", cpOrderNo);
			// Success sends the fixed code 10010, as the other listeners do for success.
			ValreLiaCallBack.callback("Pay", 10010,
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ValreLiaCenter.Log("pay success " + cpOrderNo + bs_trade_no);
	}
}
