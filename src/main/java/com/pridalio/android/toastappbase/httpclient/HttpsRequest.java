package com.pridalio.android.toastappbase.httpclient;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A model class of the request to send an HTTPS connection.
 */
public class HttpsRequest {
    /**
     * Connect timeout only, in milliseconds. No read timeout is set on the connection.
     */
    private int connectTimeout = 3000;
    /**
     * Shared by addHeader, setRequestContentType and setResponseType. A later put with the same
     * key replaces the earlier value.
     */
    private Map<String, String> headers = new HashMap<>();
    private HttpMethod method = HttpMethod.GET;
    private String requestBody;
    private String url;

    /**
     * Initializes a newly created request to send an HTTPS connection.
     *
     * @param url URL to which the request is sent.
     */
    public HttpsRequest(String url) {
        this.url = url;
    }

    /**
     * Creates the HTTPS URL connection for the request.
     *
     * @return HTTPS URL connection for the request.
     */
    protected HttpsURLConnection createConnection() {
        HttpsURLConnection connection;
        try {
            // A non-HTTPS URL fails this cast with ClassCastException. The catch below then
            // returns null.
            URL url = new URL(this.getUrl());
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod(this.getMethod().toString());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);

            // On API 19 and below, sockets are wrapped so that TLSv1.1 and TLSv1.2 get enabled.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                connection.setSSLSocketFactory(new TLSSocketFactory(sslContext.getSocketFactory()));
            } else {
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
        } catch (Exception e) {
            // Any failure above ends here. doRequest turns the null into a response with status 0.
            return null;
        }

        Iterator<Map.Entry<String, String>> iter = this.getHeader().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // Headers and the timeout must be set before getOutputStream, because that call opens the
        // connection.
        connection.setConnectTimeout(this.getConnectTimeout());

        String requestBody = this.getRequestBody();
        if (requestBody != null) {
            try {
                connection.setDoOutput(true);

                OutputStream outputStream = connection.getOutputStream();
                // getBytes uses the platform default charset. A write failure is only printed, and
                // the connection is still returned.
                try {
                    outputStream.write(requestBody.getBytes());
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    /**
     * Adds the HTTP header with the given key-value pair to the request.
     *
     * @param key HTTP header key.
     * @param value HTTP header value.
     * @return This instance.
     */
    public HttpsRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    /**
     * Sends this request and returns a response.
     *
     * @return Response of this request.
     */
    public HttpResponse doRequest() {
        HttpResponse httpResponse = new HttpResponse();

        // A null connection yields an empty response, with status 0 and content null.
        HttpsURLConnection connection = this.createConnection();
        if (connection == null) {
            return httpResponse;
        }

        try {
            connection.setDoInput(true);
            connection.connect();
            httpResponse.setStatusCode(connection.getResponseCode());
            httpResponse.setStatusMessage(connection.getResponseMessage());
            // Only 200 reads the body. Other codes, including 201 and 204, leave content, length
            // and type unset.
            if (httpResponse.getStatusCode() != HttpsURLConnection.HTTP_OK) {
                return httpResponse;
            }
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            int c;
            try {
                // read keeps line terminators, so the content matches the body.
                while ((c = reader.read()) != -1) {
                    builder.append((char) c);
                }
            } finally {
                reader.close();
            }
            String content = builder.toString();
            httpResponse.setContent(content);
            httpResponse.setContentLength(content.length());
            httpResponse.setContentType(connection.getContentType());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return httpResponse;
    }

    /**
     * Gets the timeout in milliseconds to be used for the connection.
     *
     * @return Timeout in milliseconds.
     */
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Gets the HTTP header.
     *
     * @return Map of the HTTP header with key-value pairs.
     */
    public Map<String, String> getHeader() {
        return this.headers;
    }

    /**
     * Gets the HTTP method.
     *
     * @return {@link HttpMethod}
     */
    public HttpMethod getMethod() {
        return this.method;
    }

    /**
     * Gets the request body.
     *
     * @return Body data of the request.
     */
    public String getRequestBody() {
        return this.requestBody;
    }

    /**
     * Gets the URL to which the request is sent.
     *
     * @return URL to which the request is sent.
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * Sets the timeout in milliseconds to be used for the connection.
     *
     * @param connectTimeout Timeout in milliseconds.
     * @return This instance.
     */
    public HttpsRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Sets the HTTP method for this request.
     *
     * @param method {@link HttpMethod}
     * @return This instance.
     */
    public HttpsRequest setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Sets the request body. It is sent whenever it is not null.
     *
     * @param requestBody Body of the request.
     * @return This instance.
     */
    public HttpsRequest setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * Sets the content type of the request.
     *
     * @param type MIME type in request header (content-type) (examples: application/json).
     * @return This instance.
     */
    public HttpsRequest setRequestContentType(String type) {
        this.headers.put("Content-Type", type);
        return this;
    }

    /**
     * Sets the response type of the request.
     *
     * @param type MIME type in request header (accept) (examples: application/json).
     * @return This instance.
     */
    public HttpsRequest setResponseType(String type) {
        this.headers.put("Accept", type);
        return this;
    }
}
