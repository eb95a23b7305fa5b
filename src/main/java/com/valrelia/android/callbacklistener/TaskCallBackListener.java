/*
 * Failure data travels in a Bundle rather than a ValreLiaError, unlike the methods of
 * CallbackListener.
 */
package com.valrelia.android.callbacklistener;

import android.os.Bundle;

/**
 * 背景任務的回調：開始、結束，然後成功或失敗。失敗的 Bundle 帶 int "e_code" 與 String "message"
 */
public interface TaskCallBackListener {
	void onStart();

	void onFinish();

	void onSuccess(Bundle bundle);

	void onFailed(Bundle bundle);
}
