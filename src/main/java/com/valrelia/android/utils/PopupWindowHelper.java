/*
 * Holds one popup window and closes it only when it is non-null and currently showing, so dismiss
 * can be called any number of times.
 */
package com.valrelia.android.utils;

import android.widget.PopupWindow;

/**
 * 畫面關閉時收起仍顯示的彈出視窗
 */
public class PopupWindowHelper {
	private final PopupWindow window;

	public PopupWindowHelper(PopupWindow window) {
		this.window = window;
	}

	public void dismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
