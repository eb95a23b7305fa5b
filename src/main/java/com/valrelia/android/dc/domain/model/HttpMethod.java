/*
 * The two request verbs a request can be sent with.
 */
package com.valrelia.android.dc.domain.model;

public enum HttpMethod {
    GET, POST
}
