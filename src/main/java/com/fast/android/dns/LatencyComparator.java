/*
 * Orders DNS records by ascending latency. The result is negative when a's latency is smaller, so
 * lower-latency records sort first.
 */
package com.fast.android.dns;

import java.util.Comparator;

class LatencyComparator implements Comparator<DnsRecord> {
    final DnsResultHandler handler;

    LatencyComparator(DnsResultHandler handler)
    {
        super();
        this.handler = handler;
    }

    public int compareLatency(DnsRecord a, DnsRecord b)
    {
        return (int)(a.latency - b.latency);
    }

    @Override
    public int compare(DnsRecord a, DnsRecord b)
    {
        return compareLatency(a, b);
    }
}
