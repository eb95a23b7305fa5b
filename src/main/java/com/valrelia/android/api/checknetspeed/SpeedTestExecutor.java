/*
 * Runs HostPingRunnable probes on a fixed-size thread pool and supplies what they share: a factory
 * for the HTTP clients they use, and the comparator that orders records by measured latency.
 */
package com.valrelia.android.api.checknetspeed;

import com.fast.android.dns.DnsRecord;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SpeedTestExecutor 
{
	public long latency = 0L;	
    public final ExecutorService executor;
    
    public SpeedTestExecutor(int nThreads)
    {
    	// A fixed pool of nThreads threads. Further probe tasks wait in the pool's queue until a
    	// thread is free.
    	executor = Executors.newFixedThreadPool(nThreads);
    }
    /**
     * Returns a new client with its own thread-safe connection manager on each call. Redirects are
     * off, so a 3xx counts as a non-200 answer in the probe. The 10000 ms connect and socket
     * timeouts bound how long an unreachable address can hold a pool thread.
     */
    public static HttpClient createHttpClient()
    {
    	HttpParams params = new BasicHttpParams();
    	params.setParameter("http.protocol.handle-redirects", false);
    	HttpConnectionParams.setStaleCheckingEnabled(params, true);
    	HttpConnectionParams.setConnectionTimeout(params, 10000);
    	HttpConnectionParams.setSoTimeout(params, 10000);
    	HttpConnectionParams.setSocketBufferSize(params, 8192);
    	HttpConnectionParams.setTcpNoDelay(params, true);
    	// Caps pooled connections at 50 in total and 4 per route.
    	ConnManagerParams.setMaxTotalConnections(params, 50);
    	ConnPerRouteBean connPerRoute = new ConnPerRouteBean();
    	connPerRoute.setDefaultMaxPerRoute(4);
    	ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
    	SchemeRegistry registry = new SchemeRegistry();
    	// http on port 80 and https on port 443 are registered. The probe URLs use http.
    	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
    	factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    	registry.register(new Scheme("https", factory, 443));
    	ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
    	return new DefaultHttpClient(connectionManager, params);
    }
	public void execute(HashMap<String, DnsRecord[]> hostMap, Callable<HashMap<String, DnsRecord[]>> callable, String domain)
	{
        // Queues the probe and returns at once. The callable runs on the same pool thread after
        // the sort.
        executor.execute(new HostPingRunnable(this, hostMap, domain, callable));
	}
    class LatencyComparator implements Comparator<DnsRecord>
    {
            @Override
            public int compare(DnsRecord r1, DnsRecord r2)
            {
                // Negative when r1 is faster, so Arrays.sort puts the lowest latency first. For
                // example, 120 against 999999999 gives -999999879, which fits in an int.
                return (int) (r1.latency - r2.latency);
            }
    }
}
