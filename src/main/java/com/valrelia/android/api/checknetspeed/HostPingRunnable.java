/*
 * Measures how fast each resolved address of a domain answers an HTTP HEAD probe, then sorts the
 * addresses by that time and fires the callback. It runs on SpeedTestExecutor's pool. Each address
 * gets its own short-lived client, and the Host header carries the domain while the connection
 * goes to the raw address. Latencies are written into the DnsRecord objects held in the shared
 * map, so the in-place sort changes what DnsResultCallable later posts.
 */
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 测速任务,依次向每个地址发送HEAD请求并记录耗时,按耗时排序后回调
 */
class HostPingRunnable implements Runnable {
    final HashMap<String, DnsRecord[]> hostMap;

    final String domain;

    final Callable<HashMap<String, DnsRecord[]>> callback;
    
    final SpeedTestExecutor speedTestExecutor;

    HostPingRunnable(SpeedTestExecutor speedTestExecutor, HashMap<String, DnsRecord[]> hostMap, String domain, Callable<HashMap<String, DnsRecord[]>> callback)
    {
    	this.speedTestExecutor = speedTestExecutor;
        this.hostMap = hostMap;
        this.domain = domain;
        this.callback = callback;
    }

    /**
     * Sorts ascending by latency, in place. LatencyComparator is an inner class, so it needs the
     * outer SpeedTestExecutor instance, which is why new is qualified.
     */
    private void sortByLatency(DnsRecord[] records)
    {
        Arrays.sort(records, speedTestExecutor.new LatencyComparator());
    }

    /**
     * Runs on a pool thread. Any other exception, including a missing domain key (null array), is
     * only logged, and the callback is then not called.
     */
    public void run() {
        try {
            DnsRecord[] records = hostMap.get(domain);
            int length = records.length;
            for (int i = 0 ; i < length ; i++) {
            	HttpClient client = SpeedTestExecutor.createHttpClient();
            	HttpHead httpHead = new HttpHead();
            	httpHead.addHeader("host", domain);
            	URI uri = new URI("http://" + records[i].address + "/api/client/config");
            	httpHead.setURI(uri);
            	// The clock starts before execute, so the time includes connecting and waiting for
            	// the status line. The end time is read only on a 200.
            	long start = TimeUtils.currentTime();
            	// An address that cannot be reached counts as a non-200 answer, and the loop goes on.
            	HttpResponse response = null;
            	try {
            		response = client.execute(httpHead);
            	} catch (IOException e) {
            		LogUtils.printExceptionStackTrace(e);
            	}
                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    long end = TimeUtils.currentTime();
                    records[i].latency = end - start;
                } else {
                	// The sentinel sorts failed addresses after every address that answered in
                	// less than 999999999.
                	records[i].latency = 999999999L;
                }
                // Each iteration builds a new client, so its connection manager is shut down here
                // to release the connection before the next address.
                client.getConnectionManager().shutdown();
            }
            sortByLatency(records);
            // Reached only after every address was probed and the array sorted. The returned map
            // is ignored here.
            callback.call();
        } catch (Exception e) {
        	LogUtils.printExceptionStackTrace(e);
        }
    }
}
