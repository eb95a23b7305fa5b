/*
 * Runs the stateful auth service call on an AsyncTask background thread and reports failures
 * through the owning LoginHelper's reporter. It passes 1 as the second report argument, where
 * ServiceCallTask passes 0.
 */
package com.valrelia.android.helper;

import android.os.AsyncTask;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class ServiceCallWithStateTask extends AsyncTask<String, Void, String> {

	final LoginHelper owner;

	ServiceCallWithStateTask(LoginHelper loginHelper) {
		owner = loginHelper;
	}

	protected String runServiceCallWithState(String[] params) {
		Exception exception = null;
		try {
			// The inner try catches only HTTP and I/O errors. A ValreLiaExceptionCode passes
			// through it to the outer catch, which reports that code and returns early, so it
			// never reaches the 1000 report below.
			try {
				DynamicLoader.authApi.callServiceWithState(owner.context);
				return null;
			} catch (HttpException e) {
				exception = e;
			} catch (IOException e) {
				exception = e;
			}
		} catch (ValreLiaExceptionCode exceptionCode) {
			LogUtils.printExceptionStackTrace(exceptionCode);
			owner.reporter.report(1, 1, exceptionCode.mCode, ValreLiaExceptionCode.getErrorMessage(exceptionCode.mCode));
			return null;
		}
		// network failures are reported with the generic code 1000
		LogUtils.printExceptionStackTrace(exception);
		owner.reporter.report(1, 1, 1000, exception.getMessage());
		return null;

	}

	@Override
	protected String doInBackground(String... params) {
		return runServiceCallWithState(params);
	}

}
