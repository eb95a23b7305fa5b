/*
 * Stand-in for Google Play services' Task (Google sign-in), with the obfuscated member names the
 * SDK calls: b() = isSuccessful(), a() = getException().
 */
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/** isSuccessful */
	public boolean b() {
		return exception == null;
	}

	/** getException */
	public Exception a() {
		return exception;
	}

	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (exception != null) {
			if (type.isInstance(exception)) {
				throw type.cast(exception);
			}
			throw new IllegalStateException(exception);
		}
		return result;
	}
}
