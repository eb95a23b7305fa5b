/*
 * Turns a method, URL and parameter map into an OkHttp Request. For GET the parameters become a
 * query string, and for POST a form body, with values URL-encoded as UTF-8 by default. Setters
 * return the builder for chaining, and build returns null when no URL is set.
 */
package com.valrelia.android.dc.net;

import android.text.TextUtils;

import com.valrelia.android.dc.domain.model.HttpMethod;
import com.valrelia.android.dc.utils.DcLog;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class HttpRequestBuilder {
    private HttpMethod method;
    private String url;
    private Map<String, Object> params;
    private Map<String, String> headers;
    private boolean encodeParams = true;

    public HttpRequestBuilder setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public Request build() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        final Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }

        final StringBuilder requestUrlBuilder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Parameters go into the URL only when it has no '?' yet. A GET URL that already has a
            // query gets none of them, and methods other than GET and POST ignore them entirely.
            if (method == HttpMethod.GET && !url.contains("?")) {
                requestUrlBuilder.append('?');
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    requestUrlBuilder.append(param.getKey()).append('=');

                    // String.valueOf turns a null value into the text null. Keys are never
                    // encoded, and if encoding fails the raw value is appended.
                    String value = String.valueOf(param.getValue());
                    if (encodeParams) {
                        try {
                            value = URLEncoder.encode(value, "UTF-8");
                        } catch (Exception e) {
                            DcLog.logThrowable(e);
                        }
                    }

                    // In the map's iteration order, params {a=1, b=x y} give url?a=1&b=x+y& before
                    // the trailing '&' is removed.
                    requestUrlBuilder.append(value).append('&');
                }

                // drop the trailing '&'
                requestUrlBuilder.deleteCharAt(requestUrlBuilder.length() - 1);
            } else if (method == HttpMethod.POST) {
                final FormBody.Builder formBodyBuilder = new FormBody.Builder();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = String.valueOf(param.getValue());

                    if (encodeParams) {
                        try {
                            // addEncoded takes the value as already encoded, so it is not encoded
                            // twice. If encoding throws, add below lets OkHttp encode the raw
                            // value instead.
                            formBodyBuilder.addEncoded(key, URLEncoder.encode(value, "UTF-8"));
                            continue;
                        } catch (Exception e) {
                            DcLog.logThrowable(e);
                        }
                    }
                    formBodyBuilder.add(key, value);
                }

                builder.post(formBodyBuilder.build());
            }
        } else if (method == HttpMethod.POST) {
            // A POST with no parameters still gets an empty form body, because OkHttp rejects a
            // POST without a body.
            builder.post(new FormBody.Builder().build());
        }

        builder.url(requestUrlBuilder.toString());
        return builder.build();
    }
}
