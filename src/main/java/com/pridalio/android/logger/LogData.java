package com.pridalio.android.logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log: type, level, message, the time it was created and any extra fields. The extra fields
 * are sent as keys of their own beside the standard ones.
 */
public class LogData {
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String logType;
    private LogLevel logLevel;
    private String logMessage;
    private long createTime;

    public LogData() {
        createTime = System.currentTimeMillis();
    }

    LogData(LogData other) {
        this.logType = other.logType;
        this.logLevel = other.logLevel;
        this.logMessage = other.logMessage;
        this.createTime = other.createTime;
        this.fields.putAll(other.fields);
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void putField(String key, Object value) {
        fields.put(key, value);
    }

    public void putAll(Map<String, Object> extraFields) {
        fields.putAll(extraFields);
    }

    boolean hasField(String key) {
        return fields.containsKey(key);
    }

    /**
     * The body sent to the log server: the standard keys, then every extra field.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("logType", logType);
        json.put("logLevel", logLevel != null ? logLevel.name() : null);
        json.put("body", logMessage);
        json.put("createTime", createTime);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            json.put(field.getKey(), JSONObject.wrap(field.getValue()));
        }
        return json;
    }
}
