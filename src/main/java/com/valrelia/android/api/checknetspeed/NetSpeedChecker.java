/*
 * Lazily created entry point that hands a domain's resolved records to a five-thread
 * SpeedTestExecutor. It pairs them with a DnsResultCallable that posts the sorted result to the
 * caller's Handler.
 */
package com.valrelia.android.api.checknetspeed;

import android.os.Handler;

import com.fast.android.dns.DnsRecord;

import java.util.ArrayList;
import java.util.HashMap;

public class NetSpeedChecker {
    private static NetSpeedChecker instance;
    public ArrayList<HashMap<String, DnsRecord[]>> results = null;
    public SpeedTestExecutor executor = null;
    int counter = 0;

    private NetSpeedChecker() {
        initialize();
    }

    public static NetSpeedChecker getInstance() {
        if (null == instance) {
            instance = new NetSpeedChecker();
        }
        return instance;
    }

    private void initialize() {
        executor = new SpeedTestExecutor(5);
        results = new ArrayList<HashMap<String, DnsRecord[]>>();

    }
    /**
     * Returns at once. The arrays in result are reordered in place on a pool thread, and the
     * handler gets a what == 1 message only if probing and sorting finish without an exception.
     */
    public void checkSpeed(final Handler handler, HashMap<String, DnsRecord[]> result, String domain) 
    {	
    	DnsResultCallable callable = new DnsResultCallable(this, domain, result, handler);
    	executor.execute(result, callable, domain);
    }

    public void release() {
    }
}
