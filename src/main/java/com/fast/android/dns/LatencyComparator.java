package com.fast.android.dns;

import java.util.Comparator;

class LatencyComparator implements Comparator {
    final DnsResultHandler handler;

    LatencyComparator(DnsResultHandler handler)
    {
        super();
        this.handler = handler;
    }

    public int compareLatency(DnsRecord a, DnsRecord b)
    {
        // Ascending: lower latency sorts first. Example: 40 vs 120 gives -80.
        return (int)(a.latency - b.latency);
    }

    @Override
    public int compare(Object arg0, Object arg1)
    {
        return compareLatency((DnsRecord)arg0, (DnsRecord)arg1);
    }
}
