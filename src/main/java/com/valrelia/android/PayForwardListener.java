/*
 * Adapts a plain CallbackListener to the order listener held by an OrderRequestThread, adding that
 * thread's cpOrderId to each error and failure; onSuccess does nothing.
 */
package com.valrelia.android;

import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;

class PayForwardListener implements CallbackListener {
	final OrderRequestThread task;

	PayForwardListener(OrderRequestThread orderRequestThread) {
		this.task = orderRequestThread;
	}

	@Override
	public void onError(ValreLiaError error) {
		task.listener.onError(task.cpOrderId, error);
	}

	@Override
	public void onFailed(ValreLiaError error) {
		task.listener.onFailed(task.cpOrderId, error);
	}

	@Override
	public void onSuccess(Bundle bundle) {
	}
}
