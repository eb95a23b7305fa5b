/*
 * A static list of dial codes paired with region numbers, which getRegion searches in order.
 */
package com.valrelia.android.utils;

import com.valrelia.android.model.CountryInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 手機註冊可選的國家或地區：電話區號與送給伺服器的地區編號（ISO 3166 數字碼）
 */
public class CountryUtils {
	/** 預設區號：台灣 */
	public static int defaultCode = 886;

	public static final List<CountryInfo> countries = Arrays.asList(
			new CountryInfo(886, 158), // 台灣
			new CountryInfo(852, 344), // 香港
			new CountryInfo(853, 446), // 澳門
			new CountryInfo(86, 156), // 中國大陸
			new CountryInfo(65, 702), // 新加坡
			new CountryInfo(60, 458), // 馬來西亞
			new CountryInfo(81, 392), // 日本
			new CountryInfo(82, 410), // 韓國
			new CountryInfo(1, 840)); // 美國、加拿大

	/** 區號對應的地區編號；不在清單中的區號以預設區號的地區為準 */
	public static int getRegion(int dialCode) {
		for (CountryInfo country : countries) {
			if (country.getCode() == dialCode) {
				return country.region;
			}
		}
		// Unknown codes fall back to the default's region. getRegion(44) finds no match, and 44
		// differs from 886, so it returns getRegion(886), which is 158. If defaultCode were
		// unlisted, that second call returns 0.
		return dialCode == defaultCode ? 0 : getRegion(defaultCode);
	}
}
