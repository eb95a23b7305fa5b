package com.valrelia.android.api.checknetspeed;

import com.fast.android.dns.DnsRecord;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 测速任务,依次向每个地址发送HEAD请求并记录耗时,按耗时排序后回调
 */
class HostPingRunnable implements Runnable {
    final HashMap hostMap;

    final String domain;

    final Callable callback;
    
    final SpeedTestExecutor outer;

    HostPingRunnable(SpeedTestExecutor speedTestThreadPool, HashMap hashmap, String s, Callable callable)
    {
    	this.outer = speedTestThreadPool;
        hostMap = hashmap;
        domain = s;
        callback = callable;
    }

    /**
     * Sorts in place, so the callback sees the array inside hostMap already reordered.
     */
    private void sortByLatency(DnsRecord dnsrecord[])
    {
        Arrays.sort(dnsrecord, outer.new LatencyComparator());
    }

    /**
     * Runs on a pool thread. Any other exception, including a missing domain key (null array), is
     * only logged, and the callback is then not called.
     */
    public void run() {
        try {
            DnsRecord address[] = (DnsRecord[])hostMap.get(domain);
            int length = address.length;
            for (int i = 0 ; i < length ; i++) {
            	// A new client for each record, so no connection is reused between timings.
            	HttpClient client = SpeedTestExecutor.createHttpClient();
            	HttpHead httpHead = new HttpHead();
            	// Connects to the record's address directly, while the host header still names the
            	// domain. The server therefore handles the request as if the name had resolved to
            	// that address.
            	httpHead.addHeader("host", domain);
            	URI uri = new URI((new StringBuilder()).append("http://").append(address[i].address).append("/api/client/config").toString());
            	httpHead.setURI(uri);
            	// Only execute is timed, so building the client is not counted.
            	long start = TimeUtils.currentTime();
            	// An address that cannot be reached counts as a non-200 answer, and the loop goes on.
            	HttpResponse response = null;
            	try {
            		response = client.execute(httpHead);
            	} catch (IOException e) {
            		LogUtils.printExceptionStackTrace(e);
            	}
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    long end = TimeUtils.currentTime();
                    address[i].latency = end - start;
                } else {
                	address[i].latency = 999999999L;
                }
                client.getConnectionManager().shutdown();
            }
            sortByLatency(address);
            callback.call();
        } catch (Exception e) {
        	LogUtils.printExceptionStackTrace(e);
        }
    }
}
