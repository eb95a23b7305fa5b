/*
 * Receives lookup results on the thread whose Looper the handler was created on. Each message with
 * what == 1 counts one finished lookup against the shared pendingCount. It marks its domain as no
 * longer pending and stores that domain's records in the owner's cache. When the count reaches
 * zero, the host list in ApiClient is reordered by the latency of each host's first cached record,
 * lowest first.
 */
package com.fast.android.dns;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fast.android.dns.util.DomainUtil;
import com.valrelia.android.api.ApiClient;
import com.valrelia.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class DnsResultHandler extends Handler {
    final DomainLookup owner;

    DnsResultHandler(DomainLookup owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 1) {
            // Guards pendingCount, domainPending and recordCache against concurrent updates.
            synchronized (owner.recordCache) {

                // The count is decremented even when the message has no Bundle, so every message
                // counts as one finished lookup.
                --DomainLookup.pendingCount;

                Bundle bundle = msg.getData();

                if (bundle != null) {
                    String domain = bundle.getString("domain");

                    owner.domainPending.put(domain, false);

                    // obj is expected to be a map keyed by domain; only the entry for this
                    // message's domain is read.
                    HashMap<String, DnsRecord[]> results = (HashMap<String, DnsRecord[]>) msg.obj;

                    DnsRecord[] records = results.get(domain);

                    owner.recordCache.put(domain, records);
                }

                // 所有域名解析完成后，按延迟重新排列主机列表
                if (DomainLookup.pendingCount == 0) {

                    // Each host is mapped through DomainUtil.getDomain to the key used in the
                    // cache.
                    LinkedList<String> hostnames = ApiClient.instance.getHostList();

                    int size = hostnames.size();

                    List<DnsRecord> list = new ArrayList<DnsRecord>();

                    for (int i = 0; i < size; i++){
                        DnsRecord[] dnsRecords = owner.recordCache.get(DomainUtil.getDomain(hostnames.get(i)));

                        if (dnsRecords != null && dnsRecords.length > 0){
                            // Only the first record per host is ranked; a copy of it carries the
                            // host through the sort, as hosts may share a domain.
                            DnsRecord item = new DnsRecord(dnsRecords[0].address, dnsRecords[0].type, dnsRecords[0].ttl, dnsRecords[0].timestamp);
                            item.latency = dnsRecords[0].latency;
                            item.hostname = hostnames.get(i);

                            list.add(item);
                        }
                    }

                    DnsRecord[] nameResults = list.toArray(new DnsRecord[0]);

                    LogUtils.e("size: " + list.size() + "  :  " + size + "  :  " + nameResults.length);

                    // The order is replaced only if every host has records. For example, with 3
                    // hosts of which one has none, the list holds 2 items, so the method returns
                    // and the current order is kept.
                    if (nameResults.length != size){
                        return;
                    }

                    // Sorts in ascending latency, so the fastest host comes first.
                    Arrays.sort(nameResults, new LatencyComparator(this));

                    LinkedList<String> nameList = new LinkedList<String>();

                    for (int i = 0; i< size; i++){
                        nameList.add(nameResults[i].hostname);
                    }

                    if (nameList.size() == hostnames.size()){
                        ApiClient.instance.setHostList(nameList);
                    }else{
                        LogUtils.e("這是不能替換");
                    }
                }

            }
        }
    }
}
