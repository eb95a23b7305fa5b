/*
 * Stand-in for Google Play services' Task (Google sign-in).
 */
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (exception != null) {
			if (type.isInstance(exception)) {
				throw type.cast(exception);
			}
			// In this stub, an unmatched exception is wrapped in IllegalStateException. Play
			// services throws RuntimeExecutionException here.
			throw new IllegalStateException(exception);
		}
		return result;
	}
}
