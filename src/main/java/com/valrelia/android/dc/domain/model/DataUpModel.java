/*
 * Collects one session's upload fields: account ids, device fields, channel, log type, action, a
 * running client count and a random login id. All fields are strings or primitives, so the shallow
 * copy from clone shares nothing that can change.
 */
package com.valrelia.android.dc.domain.model;

import java.util.UUID;

/**
 * The model sent to the server. DcDataUtils.toParamMap turns its non-null fields into the form,
 * keyed by field name.
 */
public class DataUpModel implements Cloneable {

    private String uid;
    private String server_id;
    /**
     * Starts at 0; DcUpService adds one after each heartbeat, so the first heartbeat sends 0.
     */
    private long client_count;
    private String login_uuid;
    private String channel_id;
    private int sdk_log_type;
    private String action_name;

    private String device_id;
    private String device_model;
    private String device_brand;
    private String os_version;
    private String package_name;
    private String app_version;

    public String getUid() {
        return uid;
    }

    public String getServer_id() {
        return server_id;
    }

    public long getClient_count() {
        return client_count;
    }

    public void setClient_count(long client_count) {
        this.client_count = client_count;
    }

    /**
     * A new random id for this session.
     */
    public void newLogin_uuid() {
        // Each call replaces the previous id with a fresh random one.
        login_uuid = UUID.randomUUID().toString();
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setSdk_log_type(int sdk_log_type) {
        this.sdk_log_type = sdk_log_type;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    @Override
    public DataUpModel clone() throws CloneNotSupportedException {
        // Object.clone succeeds here because the class implements Cloneable, so this class itself
        // never throws the declared exception.
        return (DataUpModel) super.clone();
    }
}
