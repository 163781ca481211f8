package com.pridalio.android.logger;

import com.pridalio.android.InternalLogger;
import com.pridalio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends logs of the logging library: each log gets the user fields set so far (keys it already
 * has are kept), then goes through the filters; a log that any filter catches is not sent.
 */
public class Logger {
    private static final String TAG = "Logger";

    interface TransferListener {
        void onTransferComplete(LogObject log);
    }

    private final LogSender sender;
    private final List<LogFilter> filters;
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();

    Logger(LogSender sender, List<LogFilter> filters) {
        this.sender = sender;
        this.filters = new ArrayList<>(filters);
    }

    public void log(LogObject log) {
        for (Map.Entry<String, Object> field : userFields.entrySet()) {
            if (!log.hasField(field.getKey())) {
                log.putField(field.getKey(), field.getValue());
            }
        }

        synchronized (filters) {
            for (LogFilter filter : filters) {
                if (filter.filter(log) == 1) {
                    InternalLogger.d(TAG, "A log was caught by a filter: " + log.getLogType());
                    return;
                }
            }
        }
        sender.send(log);
    }

    /**
     * A null value removes the field.
     */
    void setUserField(String key, Object value) {
        if (value == null) {
            userFields.remove(key);
        } else {
            userFields.put(key, value);
        }
    }

    /**
     * Reports every successfully sent LogObject.
     */
    void setTransferListener(final TransferListener listener) {
        sender.setListener(new LogSender.Listener() {
            @Override
            public void onTransferComplete(LogData log, boolean success) {
                if (success && log instanceof LogObject) {
                    listener.onTransferComplete((LogObject) log);
                }
            }
        });
    }
}
