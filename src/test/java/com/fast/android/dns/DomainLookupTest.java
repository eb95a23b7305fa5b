/*
 * Tests DomainLookup through its two users. The speed check reorders ApiClient's host list by
 * which host answers and caches the resolved records. HttpDNSConfig.queryCacheGet rewrites a URL's
 * host to a cached IP only while that record is live, keeping the original host:port in a Host
 * header; otherwise the URL is left unchanged.
 */
package com.fast.android.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrelia.android.api.ApiClient;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.utils.CalravikJNIUtils;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DomainLookupTest {

	@Test
	public void lookupPutsTheHostThatAnswers200First() throws Exception {
		// The speed check pings port 80: the stand-in on 127.0.0.1, nothing on 127.0.0.2.
		// api.test resolves to 127.0.0.2, then 127.0.0.1 (src/test/hosts).
		PlatformServer server = PlatformServer.create(80).start();
		DomainLookup.hosts.put("down.test", "127.0.0.2");
		ApiClient.instance = new ApiClient(null);
		ApiClient.instance.setHostList(new LinkedList<String>(Arrays.asList("http://down.test", "http://api.test:8080")));
		try {
			CalravikJNIUtils.httpDnsEnterprise();
			// Idles at least once, then until no lookups are pending, for at most 400 rounds of 25
			// ms (about 10 s).
			for (int i = 0; i < 400 && (i == 0 || DomainLookup.pendingCount > 0); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			// api.test moves ahead of down.test, because only an address of api.test answered.
			assertEquals(Arrays.asList("http://api.test:8080", "http://down.test"), ApiClient.instance.getHostList());
			assertEquals("127.0.0.1", DomainLookup.queryCache("api.test"));
			assertEquals(999999999L, DomainLookup.instance.recordCache.get("api.test")[1].latency);
		} finally {
			server.stop();
		}
	}

	@Test
	public void queryCacheGetUsesOnlyALiveAddress() {
		DomainLookup.instance = new DomainLookup();
		LocalIpUtil.checkIpChanged(); // the lookup notes the network its records belong to
		long now = TimeUtils.getCurrentTimeMillis() / 1000;
		DomainLookup.instance.recordCache.put("api.test", new DnsRecord[] { new DnsRecord("127.0.0.1", 1, 600, now) });
		// The TTL is raised to 600 s, so this record ran out 1 s ago.
		DomainLookup.instance.recordCache.put("old.test", new DnsRecord[] { new DnsRecord("127.0.0.1", 1, 60, now - 601) });

		// A live record replaces the host with its IP and keeps the port, path and query. The Host
		// header carries "api.test:8080".
		HttpGet live = HttpDNSConfig.queryCacheGet("http://api.test:8080/api/gameInfoc/?a=1&");
		assertEquals("http://127.0.0.1:8080/api/gameInfoc/?a=1&", live.getURI().toString());
		assertEquals("api.test:8080", live.getFirstHeader("Host").getValue());

		// The expired record leaves the URL as given and adds no Host header.
		HttpGet expired = HttpDNSConfig.queryCacheGet("http://old.test/r/?a=1");
		assertEquals("http://old.test/r/?a=1", expired.getURI().toString());
		assertNull(expired.getFirstHeader("Host"));
	}
}
