/*
 * A public map that callers change directly; putting an existing name again keeps its first
 * position.
 */
package com.valrelia.android.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 記住的帳號與密碼，依加入順序
 */
public class UNamePwdMap {
	public Map<String, String> mUNamepwdMap = new LinkedHashMap<String, String>();
}
