/*
 * Immutable after construction: uid and server id are set once by the constructor and have only
 * getters, and null values are stored as given.
 */
package com.valrelia.android.dc.domain.model;

/**
 * The data a game must pass to dCInit. DcDataUtils.fillParams copies each field into the
 * DataUpModel field of the same name.
 */
public class DataParamsModel {

    private String uid;
    private String server_id;

    public DataParamsModel(String uid, String server_id) {
        this.uid = uid;
        this.server_id = server_id;
    }

    public String getUid() {
        return uid;
    }

    public String getServer_id() {
        return server_id;
    }
}
