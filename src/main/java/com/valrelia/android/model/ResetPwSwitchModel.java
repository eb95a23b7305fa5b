/*
 * Both fields are strings, so the state values are text, not numbers.
 */
package com.valrelia.android.model;

/**
 * 重設密碼開關："0" 關閉，"1" 開啟；url 為重設密碼的網頁
 */
public class ResetPwSwitchModel {
	public String state;
	public String url;
}
