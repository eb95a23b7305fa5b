/*
 * Static wrapper whose only method starts DomainLookup; it holds no state of its own.
 */
package com.valrelia.android.utils;

import com.fast.android.dns.DomainLookup;

/**
 * HTTP DNS 的開關
 */
public class CalravikJNIUtils {

	/** 啟用 HTTP DNS：初始化完成後解析 API 主機、測速，並依延遲排列主機清單 */
	public static void httpDnsEnterprise() {
		DomainLookup.start();
	}
}
