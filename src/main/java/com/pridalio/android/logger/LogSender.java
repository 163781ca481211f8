/*
 * Posts logs as JSON to the log server on one background thread, one after another in the order
 * send was called. send hands each log to the single-thread executor that initialize creates, and
 * before that logs are dropped. The worker turns the log into JSON and adds project name, version,
 * log version and source. It then checks connectivity, POSTs, and reports success or failure to
 * whichever listener is set when the transfer ends.
 */
package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.InternalLogger;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponseSpec;
import com.pridalio.android.network.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts logs one at a time, in the order given, to the log server as JSON. Each body carries the
 * project name (app key), project version and log source besides the log's own keys. A log that
 * cannot be sent (no network, connection failure, error status) is dropped; the listener learns
 * the outcome either way.
 */
public class LogSender {
    private static final String TAG = "LogSender";

    interface Listener {
        void onTransferComplete(LogData log, boolean success);
    }

    private final Context context;
    private final URL url;
    private final LogServer server;
    private final String appKey;
    private final String version;
    /**
     * Null until initialize; it is read under the object's lock so that send sees an executor
     * created on another thread.
     */
    private ExecutorService executor;
    /**
     * Volatile so the worker thread sees a listener set on another thread without locking.
     */
    private volatile Listener listener;

    public LogSender(Context context, String url, LogServer server, String appKey, String version)
            throws MalformedURLException {
        this.context = context;
        this.url = new URL(url + "/" + server.path);
        this.server = server;
        this.appKey = appKey;
        this.version = version;
    }

    /**
     * Starts the sending thread. Logs given before this are dropped.
     */
    public synchronized void initialize() {
        // Repeated calls keep the first executor, so logs stay on one thread and in order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public void send(final LogData log) {
        final ExecutorService executor;
        // The field is copied under the lock and the copy is used outside it, so the lock is not
        // held while the task is queued.
        synchronized (this) {
            executor = this.executor;
        }
        if (executor == null) {
            InternalLogger.i(TAG, "LogSender is not initialized; the log is dropped.");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = transfer(log);
                // The listener is read when the transfer ends, so a listener set mid-transfer
                // still gets this log's outcome.
                Listener current = listener;
                if (current != null) {
                    current.onTransferComplete(log, success);
                }
            }
        });
    }

    private boolean transfer(LogData log) {
        try {
            JSONObject body = log.toJson();
            body.put("projectName", appKey);
            body.put("projectVersion", version);
            body.put("logVersion", "v2");
            body.put("logSource", server.name());
            InternalLogger.d(TAG, "send " + log.getLogLevel() + " " + log.getLogType());

            // Offline, no request is made and the log is reported as failed; it is not retried.
            if (!NetworkMonitor.isConnected(context)) {
                InternalLogger.i(TAG, "No network; the log is dropped.");
                return false;
            }

            HttpResponseSpec response = HttpClient.execute(HttpRequest.newBuilder()
                    .header("Content-Type", "application/json")
                    .method("POST")
                    .url(url.toString())
                    .body(body.toString())
                    .build());
            // Only a failed status is logged, and the same isSuccessful check decides the result.
            if (!response.isSuccessful()) {
                InternalLogger.i(TAG, "Log server answered " + response.getCode() + " " + response.getMessage());
            }
            return response.isSuccessful();
        } catch (IOException e) {
            InternalLogger.i(TAG, "Failed to send a log: " + e);
        } catch (JSONException e) {
            InternalLogger.e(TAG, "Failed to build a log body", e);
        }
        // Reached only through an exception: I/O failures log at info level and body errors at
        // error level with the trace, and both count as failed.
        return false;
    }
}
