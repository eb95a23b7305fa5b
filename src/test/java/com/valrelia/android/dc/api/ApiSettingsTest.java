/*
 * Checks how ApiSettings takes its timeouts and host lists from server JSON, and how
 * BusinessConfigCallback falls back to a cached reply. The first two tests work on the shared
 * ApiSettings singleton, so a value set by one apply call is still there for the next call in the
 * same test. The third test stores a cache through DataConfigApi, then feeds the callback a reply
 * whose code is nonzero.
 */
package com.valrelia.android.dc.api;

import static org.junit.Assert.assertEquals;

import com.valrelia.android.dc.domain.model.SchemaHostList;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiSettingsTest {

    @Test
    public void switchConfigSetsEachTimeoutFromItsKey() throws Exception {
        ApiSettings settings = ApiSettings.getInstance();
        // The two plain keys fill the getFastTimeout pair and the two verify keys fill the
        // getVerifyTimeout pair.
        settings.applySwitchConfig(new JSONObject("{\"switch\":{\"android_connect_timeout\":4100,"
                + "\"android_read_timeout\":4200,\"android_verify_connect_timeout\":1600,\"android_verify_read_timeout\":2100}}"));
        // a key that is 0 or missing keeps its value
        settings.applySwitchConfig(new JSONObject("{\"switch\":{\"android_read_timeout\":0}}"));
        assertEquals(4100, settings.getFastTimeout().getConnectTimeout());
        // 4200 survives because the second call sent only a zero read timeout and no other key.
        assertEquals(4200, settings.getFastTimeout().getReadTimeout());
        assertEquals(1600, settings.getVerifyTimeout().getConnectTimeout());
        assertEquals(2100, settings.getVerifyTimeout().getReadTimeout());
    }

    @Test
    public void hostConfigSetsListsAndHttpsToggle() throws Exception {
        ApiSettings settings = ApiSettings.getInstance();
        // Fetched once and read again after each apply call, so applyHostConfig is expected to
        // update this same object.
        SchemaHostList hosts = settings.getHostList();
        // a list comes as comma separated text or as a JSON array
        settings.applyHostConfig(new JSONObject("{\"config_android_http_list\":\"http://a.test, http://b.test/\","
                + "\"config_android_https_list\":[\"https://c.test\",\"https://d.test\"],\"android_https_switch\":1}"));
        // With the toggle at 1, the https list is the one reported.
        assertEquals(Arrays.asList("https://c.test", "https://d.test"), hosts.getSchemaHostList());
        // absent lists stay; the toggle changes only when present
        settings.applyHostConfig(new JSONObject("{\"android_https_switch\":0}"));
        // The toggle at 0 selects the http list set earlier, and its first entry is a.test.
        assertEquals("http://a.test", hosts.bestSchemaHost());
        settings.applyHostConfig(new JSONObject("{\"config_android_http_list\":\"http://e.test\"}"));
        // The toggle is still 0 from the previous call, so the new http list is the one reported.
        assertEquals(Arrays.asList("http://e.test"), hosts.getSchemaHostList());
    }

    @Test
    public void businessConfigWithANonzeroCodeFallsBackToTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        DataConfigApi api = (DataConfigApi) DataConfigApi.getInstance();
        String cached = "{\"code\":0,\"android_heartbeat_interval\":5000}";
        // The cache must be saved first so the callback has a reply to fall back to.
        api.saveBusinessConfigCache(context, cached);
        final List<String> got = new ArrayList<String>();
        new BusinessConfigCallback(api, new ResponseCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                got.add("failure");
            }

            @Override
            public void onSuccess(String response) {
                got.add(response);
            }
        }, context).onSuccess("{\"code\":1,\"msg\":\"bad request\"}");
        // The cached string is passed on as a success, unchanged, and onFailure never runs,
        // although the reply itself carried code 1.
        assertEquals(Arrays.asList(cached), got);
    }
}
