package com.fast.android.dns;

/**
 * The network a lookup runs on, known by the local address (LocalIpUtil).
 */
public class NetworkInfo {
    public final String localIp;

    public NetworkInfo(String localIp) {
        this.localIp = localIp;
    }
}
