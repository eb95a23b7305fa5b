/*
 * Shows short or long toasts from any thread. Empty messages and a null context are dropped, and
 * off the main thread the toast is posted to the main looper. The int overloads look up the string
 * on the calling thread before that check runs, and showError and showToast give the same short
 * toast as show.
 */
package com.valrelia.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示訊息，可在任何執行緒呼叫；空訊息不顯示
 */
public class ToastUtils {

	public static void show(Context context, String message) {
		toast(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void showLong(Context context, String message) {
		toast(context, message, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		showLong(context, context.getString(resId));
	}

	public static void showError(Context context, String message) {
		show(context, message);
	}

	public static void showToast(Context context, String message) {
		show(context, message);
	}

	private static void toast(final Context context, final String message, final int duration) {
		if (context == null || TextUtils.isEmpty(message)) {
			return;
		}
		// On the main thread the toast shows at once; on any other thread it shows when the main
		// looper runs the posted task.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}
}
