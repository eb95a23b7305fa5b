/*
 * Checked exception for a failed billing call; it carries only its message.
 */
package com.valrelia.android.pay.model;

/**
 * A failed billing call.
 */
public class IabException extends Exception {
    public IabException(final int response, final String message) {
        super(message);
    }
}
