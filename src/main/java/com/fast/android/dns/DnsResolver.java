/*
 * Contract for turning a query and network info into DNS records.
 */
package com.fast.android.dns;

import java.io.IOException;

public interface DnsResolver {
    DnsRecord[] resolve(DnsQuery query, NetworkInfo networkInfo) throws IOException;
}
