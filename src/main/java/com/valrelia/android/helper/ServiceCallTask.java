/*
 * Runs the auth service call on an AsyncTask background thread and turns any failure into a report
 * through the owning LoginHelper's reporter. A ValreLiaExceptionCode is reported with its own code
 * and message. HTTP and I/O failures fall through to one shared report.
 */
package com.valrelia.android.helper;

import android.os.AsyncTask;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class ServiceCallTask extends AsyncTask<String, Void, String> {

	final LoginHelper owner;

	ServiceCallTask(LoginHelper loginHelper) {
		owner = loginHelper;
	}

	/**
	 * Always yields null, so onPostExecute receives nothing, and the params array is never read.
	 */
	protected String runServiceCall(String[] params) {
		Exception exception = null;
		try {
			DynamicLoader.authApi.callService(owner.context);
			return null;
		} catch (ValreLiaExceptionCode e) {
			exception = e;
			owner.reporter.report(1, 0, e.mCode, ValreLiaExceptionCode.getErrorMessage(e.mCode));
			LogUtils.printExceptionStackTrace(e);
			return null;
		} catch (HttpException e) {
			exception = e;
		} catch (IOException e) {
			exception = e;
		}
		// network failures are reported with the generic code 1000
		owner.reporter.report(1, 0, 1000, exception.getMessage());
		LogUtils.printExceptionStackTrace(exception);
		return null;

	}

	@Override
	protected String doInBackground(String... params) {
		return runServiceCall(params);
	}

}
