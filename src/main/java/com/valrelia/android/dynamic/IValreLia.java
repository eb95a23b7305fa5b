/*
 * Game-facing entry points of the SDK. Account calls report back through a CallbackListener, exit
 * through its own listener and pay through an OrderCallbackListener; createRole only passes
 * identifiers and returns nothing.
 */
package com.valrelia.android.dynamic;

import com.valrelia.android.callbacklistener.AccountCallBackListener;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ExitCallbackListener;
import com.valrelia.android.callbacklistener.OrderCallbackListener;

/**
 * SDK 對遊戲公開的呼叫
 */
public interface IValreLia {
	void login(CallbackListener listener);

	void register(CallbackListener listener);

	void logout(CallbackListener listener);

	void isLogin(CallbackListener listener);

	void getUserInfo(CallbackListener listener);

	void exit(ExitCallbackListener listener);

	void createRole(String server_id, String role_id);

	/**
	 * price is an int, so the amount is passed as a whole number, while submitTime is plain text.
	 */
	void pay(String userId, String server_id, String role_id, String product_id, int price,
			int payway_id, String cp_no, String notifyUrl, String game_prop, String submitTime,
			OrderCallbackListener listener);

	void setAccountListener(AccountCallBackListener listener);
}
