/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not in any registry): its settings.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean debug;

	/**
	 * Only stores the flag, unlike XG, which turns on its SDK logging.
	 */
	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
