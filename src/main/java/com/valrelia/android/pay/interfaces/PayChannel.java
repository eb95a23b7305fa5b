/*
 * Entry point for a payment method; the callback, not a return value, carries the outcome.
 */
package com.valrelia.android.pay.interfaces;

import java.util.List;

/**
 * One way to pay. init takes the order parameters and runs the whole purchase, answering once
 * through the callback.
 */
public interface PayChannel {
    void init(List<String> params, PayCallback callback);
}
