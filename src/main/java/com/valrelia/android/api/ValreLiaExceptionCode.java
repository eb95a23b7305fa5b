/*
 * Wraps a server error code and turns codes into display text, drawing on SDK string resources
 * loaded by init and on the latest non-null message the server sent for each code, which every
 * constructor call records.
 */
package com.valrelia.android.api;

import android.content.res.Resources;

import com.valrelia.android.ErrorMessageMap;
import com.valrelia.android.utils.ResourceIds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 伺服器回傳的錯誤。mCode 為伺服器的錯誤碼，-1 表示訊息原樣顯示
 */
public class ValreLiaExceptionCode extends Exception {
	public int mCode;

	private static Resources resources;
	/** 伺服器對各錯誤碼最近給的訊息，SDK 沒有該碼的文字時使用 */
	private static final Map<Integer, String> serverMessages = new ConcurrentHashMap<Integer, String>();

	public ValreLiaExceptionCode(int code, String message) {
		super(message);
		mCode = code;
		if (message != null) {
			// The last message wins per code, and the concurrent map lets threads record and read
			// it at once.
			serverMessages.put(code, message);
		}
	}

	/** 在 ResourceIds.init 之後呼叫 */
	public static void init() {
		resources = ResourceIds.context.getResources();
	}

	/** 錯誤碼對應的文字：SDK 的文字優先，其次是伺服器給的訊息 */
	public static String getErrorMessage(int code) {
		Integer id = ErrorMessageMap.getMessageId(code);
		if (id != null && id != 0 && resources != null) {
			return resources.getString(id);
		}
		String message = serverMessages.get(code);
		if (message != null) {
			return message;
		}
		// Before init there are no resources, so code 500 becomes just "500"; after it, the
		// request-failed text plus "(500)".
		return resources == null ? String.valueOf(code)
				: resources.getString(ResourceIds.StringIds.requestFailed) + "(" + code + ")";
	}

	public static String getErrorMessage(ValreLiaExceptionCode e) {
		return e.mCode == -1 ? e.getMessage() : getErrorMessage(e.mCode);
	}
}
