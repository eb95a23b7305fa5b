/*
 * Walks the host list from a start index and returns the first index whose verification call
 * answers 200. It uses its own client, built with the verify timeouts and no connection retry, and
 * an IOException just moves on to the next host.
 */
package com.valrelia.android.dc.net;

import com.valrelia.android.dc.api.ApiSettings;
import com.valrelia.android.dc.api.DataConfigApi;
import com.valrelia.android.dc.domain.model.Timeout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HostProber {
    public int findSuccessfulHost(int index, List<String> hosts) {
        if (hosts != null) {
            final int size = hosts.size();
            final Timeout timeout = ApiSettings.getInstance().getVerifyTimeout();
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(timeout.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

            for (; index < size; index++) {
                final String host = hosts.get(index);
                try {
                    if (DataConfigApi.getInstance().verifyChannel(client, host) == HttpURLConnection.HTTP_OK) {
                        return index;
                    }
                } catch (IOException e) {
                    // try the next host
                }
            }
        }

        // Returns the list size when no host passes, or the start index unchanged for a null list.
        // For example, start 2 on a 3-host list where host 2 fails gives 3.
        return index;
    }
}
