/*
 * Template for one-shot server calls. Subclasses read their inputs from params and implement run,
 * which receives DynamicLoader.authApi on the background thread. Any ValreLiaExceptionCode becomes
 * an error bundle and sets failed. onPostExecute uses that flag, not the bundle's contents, to
 * choose onFailed or onSuccess, after calling onFinish.
 */
package com.valrelia.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.AuthApi;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;
import com.valrelia.android.utils.LogUtils;

/**
 * SdkTaskLauncher 的任務：onStart，背景呼叫伺服器，然後 onFinish 與 onSuccess/onFailed。
 * 失敗的 Bundle 帶 int "e_code" 與 String "message"
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Bundle> {
	protected final Context context;
	protected final TaskCallBackListener listener;
	protected final Bundle params;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter after the
	 * former returns, so the value set there is seen.
	 */
	private boolean failed;

	public BaseTask(Context context, TaskCallBackListener listener, Bundle params) {
		this.context = context;
		this.listener = listener;
		this.params = params;
	}

	/** 在背景執行，回傳成功的 Bundle */
	protected abstract Bundle run(AuthApi api) throws ValreLiaExceptionCode;

	/**
	 * Wraps a login result under "auth", the key that the auth-returning tasks use for success.
	 */
	protected static Bundle authBundle(ValreLiaAuth auth) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("auth", auth);
		return bundle;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected Bundle doInBackground(Void... voids) {
		try {
			// Only ValreLiaExceptionCode is caught. Whatever run returns, including an empty
			// Bundle, is passed to onSuccess.
			return run(DynamicLoader.authApi);
		} catch (ValreLiaExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			failed = true;
			Bundle bundle = new Bundle();
			bundle.putInt("e_code", e.mCode);
			bundle.putString("message", ValreLiaExceptionCode.getErrorMessage(e));
			return bundle;
		}
	}

	@Override
	protected void onPostExecute(Bundle bundle) {
		// onFinish always comes before onFailed or onSuccess.
		listener.onFinish();
		if (failed) {
			listener.onFailed(bundle);
		} else {
			listener.onSuccess(bundle);
		}
	}
}
