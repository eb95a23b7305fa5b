package com.valrelia.android.callbacklistener;

import android.os.Bundle;

/**
 * 帳號類呼叫的結果回調：onSuccess 帶結果，onFailed 為伺服器或畫面的失敗，onError 為請求本身失敗
 */
public interface CallbackListener {
	/**
	 * Both failure methods carry a ValreLiaError with code and message; success carries a Bundle.
	 */
	void onError(ValreLiaError error);

	void onFailed(ValreLiaError error);

	void onSuccess(Bundle bundle);
}
