/*
 * Sends one HTTP request on a new thread started by send(). The listener is called on that thread,
 * not on the caller's. Only POST and PUT write the message, as a UTF-8 body of fixed length. A 200
 * answer passes the whole response body as a string to onSuccess. Any other status, a timeout
 * after 8 seconds on connect or read, or another I/O error goes to onError instead. The finally
 * block disconnects the connection on every path.
 */
package com.dorvitro.messenger.mvoip.util;

import com.dorvitro.messenger.util.config.HttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * One HTTP request with the session headers of HttpClientFactory, sent on its own thread. The
 * listener gets the response body of a 200 answer, or an error text.
 */
public class DorvitroAsyncHttpUrlConnect {
    private static final int HTTP_TIMEOUT_MS = 8000;

    private final String method;
    private final String url;
    private final String message;
    private final ResponseListener listener;

    public interface ResponseListener {
        void onError(String error);

        void onSuccess(String response);
    }

    public DorvitroAsyncHttpUrlConnect(String method, String url, String message, ResponseListener listener) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.listener = listener;
    }

    public void send() {
        // Each call starts a fresh thread, so calling send() twice sends the request twice.
        new Thread(this::sendHttpMessage).start();
    }

    private void sendHttpMessage() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A null message becomes an empty array, so the fixed length below is then 0.
            byte[] postData = message != null ? message.getBytes(StandardCharsets.UTF_8) : new byte[0];
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            HttpClientFactory.applyHeaders(connection);

            // Other methods, such as GET, send no body even when a message is set.
            boolean doOutput = "POST".equals(method) || "PUT".equals(method);
            if (doOutput) {
                connection.setDoOutput(true);
                // Tells the connection the exact body length up front, so the body is streamed
                // rather than buffered before sending.
                connection.setFixedLengthStreamingMode(postData.length);
                try (OutputStream outStream = connection.getOutputStream()) {
                    outStream.write(postData);
                }
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // getHeaderField(null) returns the status line, for example "HTTP/1.1 404 Not
                // Found".
                listener.onError("Non-200 response to " + method + " to URL: " + url + " : " + connection.getHeaderField(null));
                connection.disconnect();
                return;
            }
            InputStream responseStream = connection.getInputStream();
            String response = drainStream(responseStream);
            responseStream.close();
            connection.disconnect();
            listener.onSuccess(response);
        } catch (SocketTimeoutException e) {
            listener.onError("HTTP " + method + " to " + url + " timeout");
        } catch (IOException e) {
            listener.onError("HTTP " + method + " to " + url + " error: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String drainStream(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream gives "".
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
