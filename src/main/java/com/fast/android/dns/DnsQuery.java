/*
 * Immutable DNS query: a domain plus cache, TCP and record-type options. The one-argument
 * constructor sets false, false and 0.
 */
package com.fast.android.dns;

public final class DnsQuery {
    public final String domain;
    public final boolean useCache;
    public final boolean useTcp;
    public final int type;

    public DnsQuery(final String domain) {
        this(domain, false, false, 0);
    }

    public DnsQuery(final String domain, final boolean useCache,
                    final boolean useTcp, final int type) {
        this.domain = domain;
        this.useCache = useCache;
        this.useTcp = useTcp;
        this.type = type;
    }
}
