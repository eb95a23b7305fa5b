/*
 * Holds a mutable pair of timeouts; the setters accept any long, including zero or negative
 * values.
 */
package com.valrelia.android.dc.domain.model;

import java.util.concurrent.TimeUnit;

/**
 * A connect and a read timeout, in UNIT.
 */
public class Timeout {

    /**
     * The stored numbers carry no unit of their own; UNIT.toSeconds(5000) gives 5 for a
     * readTimeout of 5000.
     */
    public static final TimeUnit UNIT = TimeUnit.MILLISECONDS;

    private long connectTimeout;
    private long readTimeout;

    public Timeout(long connectTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
}
