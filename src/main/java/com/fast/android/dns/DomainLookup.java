/*
 * Resolves the domain of every API host, has NetSpeedChecker measure each address, and keeps the
 * results as a per-domain record cache that queryCache reads. start creates the single instance
 * and posts lookup to the main thread. lookup marks each domain pending under the recordCache lock
 * and hands resolving to a worker thread. That thread ends each domain either through
 * NetSpeedChecker or with a direct message to DnsResultHandler. recordCache doubles as the lock
 * for pendingCount and domainPending, and a change of local address empties the cache.
 */
package com.fast.android.dns;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fast.android.dns.util.DomainUtil;
import com.valrelia.android.api.ApiClient;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.checknetspeed.NetSpeedChecker;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP DNS for the API hosts: resolves the domain of each host in ApiClient's list, has
 * NetSpeedChecker ping every address, and keeps the sorted records as a cache. Once no domain is
 * pending, DnsResultHandler reorders the host list by latency.
 */
public class DomainLookup implements DnsResolver {
    /**
     * Hosts-style setting (domain to IPv4 address), answered before the system resolver.
     */
    public static final Map<String, String> hosts = new ConcurrentHashMap<String, String>();

    /**
     * This counts host entries, not distinct domains: two hosts on the same domain add 2 here
     * while domainPending holds one key. The field is static but is guarded by the instance's
     * recordCache lock.
     */
    static int pendingCount = 0;

    /**
     * The instance is created once by start and never replaced; queryCache returns null until it
     * exists.
     */
    static DomainLookup instance;

    /**
     * The cache, domain to records; also the lock for pendingCount and domainPending.
     */
    final HashMap<String, DnsRecord[]> recordCache = new HashMap<String, DnsRecord[]>();

    final Map<String, Boolean> domainPending = new HashMap<String, Boolean>();

    /**
     * Created lazily in lookup, on the thread that runs lookup, which is the main thread when
     * lookup is reached through start.
     */
    private DnsResultHandler handler;

    /**
     * Turns HTTP DNS on. The lookup starts on the main thread once the current message is done, so
     * an SDK init that calls this first has set the API hosts by then.
     */
    public static synchronized void start() {
        // Repeated start calls reuse the same instance, so the cache survives, but each call still
        // posts a fresh lookup.
        if (instance == null) {
            instance = new DomainLookup();
        }
        final DomainLookup lookup = instance;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lookup.lookup();
            }
        });
    }

    /**
     * A live cached address for the domain, or null. Records of another network (the local
     * address changed) are dropped.
     */
    public static String queryCache(String domain) {
        DomainLookup lookup = instance;
        if (lookup == null || domain == null) {
            return null;
        }
        synchronized (lookup.recordCache) {
            // This check runs on every read. When the local address has changed, all records
            // belong to the old network, so the whole cache is cleared and this call returns null.
            if (LocalIpUtil.checkIpChanged()) {
                lookup.recordCache.clear();
                return null;
            }
            DnsRecord[] records = lookup.recordCache.get(domain);
            if (records != null) {
                // Records are kept sorted, so the first unexpired one is the preferred address. If
                // every record has expired the result is null, while the entry itself stays in the
                // map.
                for (DnsRecord record : records) {
                    if (!record.isExpired()) {
                        return record.address;
                    }
                }
            }
        }
        return null;
    }

    void lookup() {
        if (handler == null) {
            handler = new DnsResultHandler(this);
        }
        // The domains are copied under the lock, so a later setHostList does not change which
        // domains this run resolves.
        final List<String> domains = new ArrayList<String>();
        synchronized (recordCache) {
            for (String host : ApiClient.instance.getHostList()) {
                String domain = DomainUtil.getDomain(host);
                domains.add(domain);
                domainPending.put(domain, true);
                pendingCount++;
            }
        }
        // Resolving and the local address probe use the network, so they run off the main thread.
        new Thread("dns-lookup") {
            @Override
            public void run() {
                LocalIpUtil.checkIpChanged();
                NetworkInfo network = new NetworkInfo();
                for (String domain : domains) {
                    DnsRecord[] records = null;
                    try {
                        // An IOException, such as an unknown host, leaves records null, and that
                        // takes the same path as an empty result.
                        records = resolve(new DnsQuery(domain), network);
                    } catch (IOException e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                    HashMap<String, DnsRecord[]> result = new HashMap<String, DnsRecord[]>();
                    result.put(domain, records);
                    // Each domain ends in exactly one of two ways. If there are addresses, they go
                    // to NetSpeedChecker together with the handler. If there are none, a what=1
                    // message is sent carrying a null or empty array, with the domain in its data
                    // bundle.
                    if (records != null && records.length > 0) {
                        NetSpeedChecker.getInstance().checkSpeed(handler, result, domain);
                    } else {
                        // Still ends this domain, so pendingCount reaches 0.
                        Message message = handler.obtainMessage(1, result);
                        Bundle bundle = new Bundle();
                        bundle.putString("domain", domain);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }
        }.start();
    }

    /**
     * A records (IPv4) of the domain, from the hosts setting or the system resolver.
     */
    @Override
    public DnsRecord[] resolve(DnsQuery query, NetworkInfo networkInfo) throws IOException {
        String address = hosts.get(query.domain);
        InetAddress[] addresses = address != null ? new InetAddress[] { InetAddress.getByName(address) }
                : InetAddress.getAllByName(query.domain);
        long now = TimeUtils.now();
        List<DnsRecord> records = new ArrayList<DnsRecord>();
        for (InetAddress item : addresses) {
            // IPv6 addresses are skipped, so a domain with only IPv6 answers gives an empty array
            // rather than null.
            if (item instanceof Inet4Address) {
                // The system resolver gives no TTL; DnsRecord's minimum applies.
                records.add(new DnsRecord(item.getHostAddress(), 1, 0, now));
            }
        }
        return records.toArray(new DnsRecord[0]);
    }
}
