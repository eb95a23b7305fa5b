/*
 * Receives the outcome of a config request: the response text on success, or the error on failure.
 */
package com.valrelia.android.dc.api;

public interface ResponseCallback {

    void onFailure(Throwable throwable);

    void onSuccess(String response);
}
