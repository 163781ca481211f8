/*
 * Holds one request for HttpClient: method, URL, ordered headers and an optional body. It is
 * assembled through Builder, which defaults the method to GET and requires a URL when build is
 * called.
 */
package com.pridalio.android.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request for HttpClient: method (GET by default), URL, headers and an optional body.
 */
public class HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    private HttpRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public static class Builder {
        private String method = "GET";
        private String url;
        /**
         * LinkedHashMap keeps headers in the order they were added. Adding the same name again
         * replaces its value but keeps its first position.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        private Builder() {
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder header(String name, String value) {
            return addHeader(name, value);
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            // Only the URL is checked here. A null method or body is accepted, and a null body
            // makes HttpClient send no body.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}
