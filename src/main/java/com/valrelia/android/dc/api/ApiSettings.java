/*
 * Lazily created holder of the network settings fed by remote config: a fast timeout pair, a
 * channel-verification timeout pair, and the SchemaHostList used to choose base URLs.
 * applySwitchConfig and applyHostConfig overwrite only the values present in a config object, so
 * defaults survive partial configs. ConfigHttpClient reads the fast timeout and the host list each
 * time it builds a request, so updates apply to later requests.
 */
package com.valrelia.android.dc.api;

import android.text.TextUtils;

import com.valrelia.android.dc.domain.model.SchemaHostList;
import com.valrelia.android.dc.domain.model.Timeout;

import org.json.JSONObject;

public class ApiSettings {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private volatile static ApiSettings instance;

    private SchemaHostList hostList;
    /**
     * 默认设置参数
     */
    private Timeout fastTimeout = new Timeout(4000L, 4000L);
    /**
     * The getters return these same objects, so callers holding one see later changes made by
     * applySwitchConfig.
     */
    private Timeout verifyTimeout = new Timeout(1500L, 2000L);

    private ApiSettings() {
        this.hostList = new SchemaHostList();
    }

    public static ApiSettings getInstance() {
        if (instance == null) {
            synchronized (ApiSettings.class) {
                if (instance == null) {
                    instance = new ApiSettings();
                }
            }
        }
        return instance;
    }

    public Timeout getFastTimeout() {
        return fastTimeout;
    }

    public void applySwitchConfig(JSONObject data) {
        // With no "switch" object, both timeout pairs keep their current values.
        JSONObject switches = data.optJSONObject("switch");
        if (switches != null) {
            // optInt gives 0 for a missing or non-numeric key, and 0 means keep the current value,
            // so config cannot set a timeout to 0. For example, {"android_connect_timeout":3000}
            // changes only the fast connect timeout.
            int connect = switches.optInt("android_connect_timeout");
            int read = switches.optInt("android_read_timeout");
            int verifyConnect = switches.optInt("android_verify_connect_timeout");
            int verifyRead = switches.optInt("android_verify_read_timeout");
            if (connect != 0) {
                /**
                 * connect
                 */
                fastTimeout.setConnectTimeout(connect);
            }
            if (read != 0) {
                /**
                 * read
                 */
                fastTimeout.setReadTimeout(read);
            }
            if (verifyConnect != 0) {
                /**
                 * verify channel connect
                 */
                verifyTimeout.setConnectTimeout(verifyConnect);
            }
            if (verifyRead != 0) {
                /**
                 * verify channel read
                 */
                verifyTimeout.setReadTimeout(verifyRead);
            }
        }
    }

    public void applyHostConfig(JSONObject data) {
        // optString gives an empty string for a missing key, so an absent list leaves the current
        // one in place.
        String httpList = data.optString("config_android_http_list");
        String httpsList = data.optString("config_android_https_list");
        // -1 marks an absent or non-numeric switch. Any other value, 0 included, is applied.
        int httpsSwitch = data.optInt("android_https_switch", -1);
        if (!TextUtils.isEmpty(httpList)) {
            hostList.setHttpList(httpList);
        }
        if (!TextUtils.isEmpty(httpsList)) {
            hostList.setHttpsList(httpsList);
        }
        if (httpsSwitch != -1) {
            hostList.setHttpsToggle(httpsSwitch);
        }
    }

    public SchemaHostList getHostList() {
        return hostList;
    }

    public Timeout getVerifyTimeout() {
        return verifyTimeout;
    }
}
