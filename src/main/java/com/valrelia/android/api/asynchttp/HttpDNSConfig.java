/*
 * A single static helper for GET requests; only the host part of the URL is swapped, while scheme,
 * port, path and query stay as written.
 */
package com.valrelia.android.api.asynchttp;

import com.fast.android.dns.DomainLookup;
import com.fast.android.dns.util.DomainUtil;

import org.apache.http.client.methods.HttpGet;

/**
 * 以 HTTP DNS 快取的位址建立請求
 */
public class HttpDNSConfig {

	/** 網址的主機在 HTTP DNS 快取中有未過期的位址時改連該位址，Host 標頭仍是原主機；否則照原網址 */
	public static HttpGet queryCacheGet(String url) {
		String host = DomainUtil.getDomain(url);
		String address = DomainLookup.queryCache(host);
		if (address == null || address.equals(host)) {
			return new HttpGet(url);
		}
		int at = url.indexOf(host);
		int end = at + host.length();
		int pathStart = end;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		HttpGet get = new HttpGet(url.substring(0, at) + address + url.substring(end));
		// 保留埠號，例如 api.example:8080
		get.addHeader("Host", url.substring(at, pathStart));
		return get;
	}
}
