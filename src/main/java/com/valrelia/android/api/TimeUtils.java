/*
 * Holds one shared instance whose public login-screen flags are changed in place by whoever
 * applies the server settings, and offers static clock reads in seconds or milliseconds.
 */
package com.valrelia.android.api;

/**
 * 時間工具，並保存伺服器設定的登入畫面開關
 */
public class TimeUtils {
	private static final TimeUtils instance = new TimeUtils();

	/** 登入畫面的開關，由伺服器設定更新 */
	public boolean quickLoginEnabled = true;
	public boolean registerEnabled = true;
	public boolean authSubmitEnabled = false;

	public static TimeUtils getInstance() {
		return instance;
	}

	/** 目前時間（秒） */
	public static long now() {
		// Integer division truncates, so 1999 ms reads as 1 second.
		return System.currentTimeMillis() / 1000;
	}

	/** 目前時間（毫秒） */
	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public boolean isQuickLoginEnabled() {
		return quickLoginEnabled;
	}

	public boolean isRegisterEnabled() {
		return registerEnabled;
	}

	public boolean isAuthSubmitEnabled() {
		return authSubmitEnabled;
	}
}
