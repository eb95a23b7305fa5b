package com.fast.android.dns;

/**
 * The network a lookup runs on; DomainLookup tells networks apart by LocalIpUtil's local address.
 */
public class NetworkInfo {
}
