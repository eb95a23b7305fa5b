/*
 * Sends each request down the chain and, on an IOException or any code other than 200, probes the
 * later hosts in the settings list with HostProber. It retries on the first host that passes,
 * changing only the URL's scheme and host. A 200 reorders the stored host list so the host that
 * answered is tried first next time. When no later host is left or none passes the probe, the last
 * response is returned or the last exception is rethrown.
 */
package com.valrelia.android.dc.net;

import android.net.Uri;
import android.text.TextUtils;

import com.valrelia.android.dc.api.ApiSettings;
import com.valrelia.android.dc.domain.model.SchemaHostList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostFailoverInterceptor implements Interceptor {
    /**
     * An empty schema host or a null parse leaves the request unchanged, and only scheme and host
     * are replaced, so path and query carry over to the new host.
     */
    private Request withHost(String schemaHost, Request request) {
        if (!TextUtils.isEmpty(schemaHost)) {
            Uri host = Uri.parse(schemaHost);
            if (host != null) {
                HttpUrl newUrl = request.url().newBuilder()
                        .scheme(host.getScheme())
                        .host(host.getHost())
                        .build();
                request = request.newBuilder().url(newUrl).build();
            }
        }

        return request;
    }

    private Response failover(Chain chain) throws IOException {
        SchemaHostList hostSettings = ApiSettings.getInstance().getHostList();
        final HostProber prober = new HostProber();
        int probingIndex = 0;
        final ArrayList<String> hosts = hostSettings.getSchemaHostList();
        Request request = chain.request();
        Response response;

        do {
            try {
                response = chain.proceed(request);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // remember the working host so it is tried first next time
                    final HttpUrl url = request.url();
                    hostSettings.sortSchemaHosts(url.scheme(), url.host());
                    return response;
                }
                // The first attempt counts as index 0, and probing always starts after the current
                // index. A probe result equal to the list size means no host passed.
                if (probingIndex < hosts.size() - 1) {
                    probingIndex = prober.findSuccessfulHost(probingIndex + 1, hosts);
                    if (probingIndex >= hosts.size()) {
                        return response;
                    }
                    // The failed response is closed before the retry because only the final
                    // response is handed back to the caller.
                    response.close();
                    request = withHost(hosts.get(probingIndex), request);
                } else {
                    return response;
                }
            } catch (IOException e) {
                if (probingIndex < hosts.size() - 1) {
                    probingIndex = prober.findSuccessfulHost(probingIndex + 1, hosts);
                    if (probingIndex >= hosts.size()) {
                        throw e;
                    }
                    request = withHost(hosts.get(probingIndex), request);
                } else {
                    throw e;
                }
            }
        } while (probingIndex < hosts.size());

        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return failover(chain);
    }
}
