package com.pridalio.android.toastappbase.httpclient;

/**
 * HTTP method of an HttpsRequest; the name is sent as the request method.
 */
public enum HttpMethod {
    GET
}
