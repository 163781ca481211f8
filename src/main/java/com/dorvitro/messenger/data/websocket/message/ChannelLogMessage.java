/*
 * Gson-bound payload that creates, updates or deletes one channel log, plus a references map of
 * related entities keyed by name and then by numeric id. getContent converts the originalLogMap
 * entries into ChannelLog objects and passes them to the log's adjustReplyMessage before returning
 * it.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChannelLogMessage extends BaseMessage {

    private static final String REF_KEY_ORIGINAL_LOG_MAP = "originalLogMap";

    public enum Action {
        @SerializedName("create") Create,
        @SerializedName("update") Update,
        @SerializedName("delete") Delete,
    }

    @SerializedName("action") private Action action;
    @SerializedName("content") private ChannelLog content;
    /**
     * Gson turns the inner JSON keys into Long and leaves each value as a generic Object tree
     * until getReferenceMap binds it.
     */
    @SerializedName("references") private Map<String, Map<Long, Object>> references;

    @Override
    public String toString() {
        // Uses the content field rather than getContent, so logging neither throws on null content
        // nor runs adjustReplyMessage.
        return "ChannelLogMessage(" + "action=" + getAction() + ", content=" + content + ", references=" + getReferences() + ")";
    }

    public Action getAction() {
        return action;
    }

    public Map<String, Map<Long, Object>> getReferences() {
        return references;
    }

    @Override
    public boolean isValid() {

        return  (
                    action != null
                &&  content != null
                &&  !StringUtils.isEmpty(content.getChannelId())
                &&  !StringUtils.isEmpty(content.getId())
                );
    }

    public ChannelLog getContent() {
        // Throws if content is null, so call isValid first. Every call reruns
        // adjustReplyMessage with freshly parsed references.
        content.adjustReplyMessage(getReferenceMap(REF_KEY_ORIGINAL_LOG_MAP, ChannelLog.class));
        return content;
    }

    private <R> Map<Long, R> getReferenceMap(String key, Class<R> entityType) {
        try {
            // If references is null or lacks the key, the resulting NullPointerException is caught
            // below and an empty map is returned.
            Map<Long, Object> gsonQuoteLogMap = this.references.get(key);

            Map<Long, R> quoteLogMap = new HashMap<>();
            Gson gson = new Gson();
            for (Map.Entry<Long, Object> entry : gsonQuoteLogMap.entrySet()) {
                // Round-trips each generic value through JSON to bind it to entityType; for
                // example key 12L holding a log object becomes 12L mapped to a ChannelLog, and a
                // JSON null value is skipped.
                R reference = gson.fromJson(gson.toJson(entry.getValue()), entityType);
                if (reference != null) {
                    quoteLogMap.put(entry.getKey(), reference);
                }
            }
            return quoteLogMap;
        } catch (RuntimeException e) {
            // Any failure, even on one entry, discards the partial map and returns an immutable
            // empty map.
            return Collections.emptyMap();
        }
    }
}
