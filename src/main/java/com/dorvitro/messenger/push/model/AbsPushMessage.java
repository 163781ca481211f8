/*
 * Base for call and SMS push messages, with type detection from a push data map.
 */
package com.dorvitro.messenger.push.model;

import java.util.Map;

public abstract class AbsPushMessage implements PushMessage {

    public enum Type {
        call, sms;
        private String body;

        public String getBody() {
            return body;
        }
    }

    /**
     * The "pushType" value names a second key that holds the body. For example, pushType="sms"
     * with sms="{...}" returns sms and stores that body on the shared constant, where a later
     * parse replaces it. Unknown types or missing entries give null.
     */
    public static Type parseType(Map data) {
        if (!data.containsKey("pushType")) {
            return null;
        }

        String key = (String) data.get("pushType");
        String value = (String) data.get(key);

        if (key != null && value != null) {
            if (Type.call.toString().equals(key)) {
                Type.call.body = value;
                return Type.call;
            } else if (Type.sms.toString().equals(key)) {
                Type.sms.body = value;
                return Type.sms;
            }
        }
        return null;
    }
}
