/*
 * Runs one blocking HTTP request over HttpURLConnection. It applies fixed connect and read
 * timeouts, sets the request's method and headers, writes any body as UTF-8, and then reads the
 * whole response into an HttpResponseSpec, including the body of an error status. The connection
 * is disconnected on every path, including a thrown IOException.
 */
package com.pridalio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls of the SDK; callers run them off the main thread.
 */
public final class HttpClient {
    /**
     * In milliseconds. A connect or read that stalls longer throws SocketTimeoutException, which
     * is an IOException, out of execute.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;
    private static final int READ_TIMEOUT_MILLIS = 10000;

    private HttpClient() {
    }

    /**
     * Sends the request and reads the whole response. A connection or I/O failure throws
     * IOException; an HTTP error status is returned as a response.
     */
    public static HttpResponseSpec execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            String body = request.getBody();
            if (body != null) {
                // Output has to be enabled before getOutputStream is called. A null body skips
                // this block entirely, while an empty string still opens the stream and writes
                // zero bytes.
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    outputStream.close();
                }
            }

            // Asking for the status code is where the request is completed and the status line is
            // read.
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            // For 4xx and 5xx, getInputStream would throw, so the error stream is read instead. It
            // can be null when no body came back, and readFully then gives a null body.
            InputStream inputStream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponseSpec(code, message, readFully(inputStream));
        } finally {
            connection.disconnect();
        }
    }

    private static String readFully(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            // A missing stream gives a null body, not an empty string.
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads 4 KB at a time until the end of the stream. The bytes are decoded only after
            // all of them are collected, so a multi-byte UTF-8 character split across two reads
            // still decodes correctly.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }
}
