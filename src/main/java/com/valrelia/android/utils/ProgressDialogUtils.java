/*
 * Keeps at most one progress dialog in a static field. show closes any earlier dialog first, and
 * dismiss routes the close to the main thread, so it can be called from any thread.
 */
package com.valrelia.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 共用的等待框，同時只有一個；dismiss 可在背景執行緒呼叫
 */
public class ProgressDialogUtils {
	private static ProgressDialog dialog;

	public static void show(Context context, String title, int messageResId, boolean indeterminate,
			boolean cancelable) {
		dismissNow();
		try {
			// If showing throws, dialog is still null from dismissNow, so a later dismiss does
			// nothing.
			dialog = ProgressDialog.show(context, title, context.getString(messageResId), indeterminate,
					cancelable);
		} catch (Exception e) {
			// 畫面已關閉時無法顯示
			LogUtils.printExceptionStackTrace(e);
		}
	}

	public static void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissNow();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismissNow();
			}
		});
	}

	private static void dismissNow() {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		// The field is cleared even when dismiss threw, so a failed dialog is never dismissed a
		// second time.
		dialog = null;
	}
}
