/*
 * Sends a DNS result map to an Android Handler after a speed test has sorted its records.
 * HostPingRunnable calls call() once all addresses are probed, so the message is sent from the
 * pool thread and the Handler delivers it on its own looper thread.
 */
package com.valrelia.android.api.checknetspeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fast.android.dns.DnsRecord;
import com.valrelia.android.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

class DnsResultCallable implements Callable<HashMap<String, DnsRecord[]>>
{
    final HashMap<String, DnsRecord[]> resultMap;

    final String domain;

    final Handler handler;

    final NetSpeedChecker checker;

    DnsResultCallable (NetSpeedChecker checker, String domain, HashMap<String, DnsRecord[]> resultMap, Handler handler)
    {
        this.checker = checker;
        this.domain = domain;
        this.resultMap = resultMap;
        this.handler = handler;
    }

    public HashMap<String, DnsRecord[]> sendResults()
    {
        Message message = new Message();
        // Receivers tell this result apart from their other messages by what == 1.
        message.what = 1;
        LogUtils.e(domain);
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, DnsRecord[]>> iterator = resultMap.entrySet().iterator();
        // only the first entry's domain is passed on
        if (iterator.hasNext()) {
            // HashMap iteration order is not defined, so when the map holds several domains any
            // one of them may be picked. An empty map sends a bundle with no "domain" key.
            Map.Entry<String, DnsRecord[]> entry = iterator.next();
            bundle.putString("domain", entry.getKey().toString());
        }
        // obj is the same map whose arrays HostPingRunnable sorted in place, so the receiver reads
        // the records fastest first.
        message.obj = resultMap;
        message.setData(bundle);
        handler.sendMessage(message);
        return resultMap;
    }

    @Override
    public HashMap<String, DnsRecord[]> call()
    {
        return sendResults();
    }
}
