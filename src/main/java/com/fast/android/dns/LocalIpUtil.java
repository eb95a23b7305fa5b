/*
 * Finds the device's local IP by connecting a UDP socket toward probeAddress on port 53. A UDP
 * connect sends no packet; it only picks the route and the local address. checkIpChanged compares
 * that address with the cached one under a class lock and stores the new value. Since the cache
 * starts as "", the first successful lookup reports a change, while a failed lookup returns "" and
 * reports none.
 */
package com.fast.android.dns;

import com.valrelia.android.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class LocalIpUtil {

    private static String cachedLocalIp = "";

    /**
     * Address the probe routes toward; runs and tests set 127.0.0.1 (system property
     * valrelia.dns.probe).
     */
    public static String probeAddress = System.getProperty("valrelia.dns.probe", "114.114.114.114");

    public static String getLocalIp() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Connect failures are logged and give "" instead of an address.
            socket.connect(InetAddress.getByName(probeAddress), 53);
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
            if (socket != null) {
                socket.close();
            }
            return "";
        }

        InetAddress localAddress = socket.getLocalAddress();
        socket.close();
        return localAddress.getHostAddress();
    }

    public static boolean checkIpChanged() {
        synchronized (LocalIpUtil.class) {
            final String currentLocalIp = getLocalIp();
            if (currentLocalIp.equals(cachedLocalIp)) {
                return false;
            } else {
                cachedLocalIp = currentLocalIp;
                return true;
            }
        }
    }
}
