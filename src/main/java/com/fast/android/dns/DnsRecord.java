package com.fast.android.dns;

import com.valrelia.android.api.TimeUtils;

public final class DnsRecord {
    public static final int DNS_TYPE_CNAME = 5;

    public final String address;

    public long latency = 999999999;

    public String hostname = "";
    /**
     * Record type.
     */
    public final int type;
    /**
     * Time to Live, in seconds.
     */
    public final int ttl;
    /**
     * Time of this record, in seconds.
     */
    public final long timestamp;

    private static final int MIN_TTL = 600;

    public DnsRecord(final String address, final int type, final int ttl,
                     final long timestamp) {
        this.address = address;
        this.type = type;
        // TTL is raised to at least 600 seconds, e.g. 60 becomes 600.
        this.ttl = (ttl < MIN_TTL) ? MIN_TTL : ttl;
        this.timestamp = timestamp;

        // Overrides the field initializer, so every constructed record starts at latency 0.
        latency = 0;
    }

    public boolean isSpecialType() {
        return type == DNS_TYPE_CNAME;
    }

    /**
     * Check if this DNS record is expired.
     *
     * @param timeSec
     *            current time, in seconds
     * @return true if this record is expired
     */
    public boolean isExpiredAt(final long timeSec) {
        // Expiry is strict: timestamp 1000 with ttl 600 is expired at 1601, not at 1600.
        return timestamp + ttl < timeSec;
    }

    /**
     * Check if this DNS record is expired at the current time.
     *
     * @return true if this record is expired
     */
    public boolean isExpired() {
        // Milliseconds divided by 1000 to match the seconds used in timestamp.
        return isExpiredAt(TimeUtils.getCurrentTimeMillis() / 1000);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof DnsRecord))
            return false;
        final DnsRecord other = (DnsRecord) obj;

        // Latency and hostname are ignored when comparing records.
        return address.equals(other.address) && type == other.type
                && ttl == other.ttl && timestamp == other.timestamp;
    }

}
