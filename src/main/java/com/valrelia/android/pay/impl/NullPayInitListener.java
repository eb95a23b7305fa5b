/*
 * A PayChannel whose init ignores both arguments, so no service is bound and the callback is never
 * called.
 */
package com.valrelia.android.pay.impl;

import java.util.List;

import com.valrelia.android.pay.interfaces.PayCallback;
import com.valrelia.android.pay.interfaces.PayChannel;

/**
 * {@link PayChannel} 的空實現
 */
public class NullPayInitListener implements PayChannel {

    @Override
    public void init(final List<String> params, final PayCallback callback) {
    }
}
