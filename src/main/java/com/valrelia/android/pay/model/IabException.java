package com.valrelia.android.pay.model;

/**
 * A failed billing call, with the billing response code.
 */
public class IabException extends Exception {
    private final int response;

    public IabException(final int response, final String message) {
        super(message);
        this.response = response;
    }

    public int getResponse() {
        return response;
    }
}
