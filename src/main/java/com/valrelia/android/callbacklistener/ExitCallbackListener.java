/*
 * Its one method takes no arguments, so it carries no reason or state.
 */
package com.valrelia.android.callbacklistener;

/**
 * 用戶確認退出遊戲時回調
 */
public interface ExitCallbackListener {
	void onExit();
}
