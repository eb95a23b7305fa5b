/*
 * Contract for the checks the login flow relies on: network reachability, account and tourist
 * session state, logging either or both out, and format tests on passwords and account names.
 */
package com.valrelia.android.dynamic;

import android.content.Context;

/**
 * 網路、登入狀態與輸入格式的檢查，內建為 DefaultUtils，DExt.jar 可替換
 */
public interface IUtils {
	boolean isConnectingToInternet(Context context);

	boolean checkIsLogined(Context context);

	boolean checkIsTouristLogined(Context context);

	/** 登出帳號與遊客 */
	void loginout(Context context);

	void loginoutUser(Context context);

	void loginoutTourist(Context context);

	/** 帳號的登入狀態，對照 DefaultUtils.STATUS_* */
	int checkLoginedStatus(Context context);

	int checkTouristLoginedStatus(Context context);

	boolean checkPassword(String password);

	/** 手機號碼時為 true */
	boolean checkPhone(String account);

	/** 帳號格式合法時為 true */
	boolean checkAccount4Bili(String account);

	/** 像 QQ 號碼時為 true */
	boolean checkAccountQQ(String account);
}
