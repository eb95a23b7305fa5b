/*
 * Cuts the host name out of a host entry or URL: it skips any scheme and stops at the first port,
 * path, query or fragment character.
 */
package com.fast.android.dns.util;

public class DomainUtil {

    /**
     * Host name of a host entry or URL, e.g. "http://api.example:8080/path" gives "api.example".
     */
    public static String getDomain(String hostOrUrl) {
        if (hostOrUrl == null) {
            return null;
        }
        int start = hostOrUrl.indexOf("://");
        // Without "://" the scan starts at 0, so "api.example/x" gives "api.example", and a string
        // that starts with "/" gives "".
        start = start < 0 ? 0 : start + 3;
        int end = start;
        while (end < hostOrUrl.length() && "/:?#".indexOf(hostOrUrl.charAt(end)) < 0) {
            end++;
        }
        return hostOrUrl.substring(start, end);
    }
}
