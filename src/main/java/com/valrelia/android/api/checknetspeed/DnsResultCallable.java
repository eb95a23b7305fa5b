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

/**
 * Run by HostPingRunnable once the records for one domain have been sorted. It posts the shared
 * result map to the handler and also returns it.
 */
class DnsResultCallable implements Callable
{
    final HashMap resultMap;

    final String domain;

    final Handler handler;

    final NetSpeedChecker checker;

    DnsResultCallable (NetSpeedChecker netspeedChecker, String s, HashMap hashmap, Handler handler1)
    {
        checker = netspeedChecker;
        domain = s;
        resultMap = hashmap;
        handler = handler1;
    }

    public HashMap<String, DnsRecord[]> sendResults()
    {
        Iterator iterator;
        Message message;
        Bundle bundle;
        message = new Message();
        // Receivers recognise this message by what == 1. The map travels in obj and the key
        // travels in the "domain" extra.
        message.what = 1;
        LogUtils.e(domain);
        bundle = new Bundle();
        iterator = resultMap.entrySet().iterator();
        // only the first entry's domain is passed on
        if (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            bundle.putString("domain", entry.getKey().toString());
        }
        // If the map is empty, the bundle has no "domain" entry. obj is the same map the ping task
        // sorted in place.
        message.obj = resultMap;
        message.setData(bundle);
        handler.sendMessage(message);
        return resultMap;
    }

    @Override
    public Object call()
    {
        return sendResults();
    }
}
