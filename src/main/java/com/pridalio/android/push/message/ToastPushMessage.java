/*
 * Holds one received push message as fixed values. The constructor copies the data map into an
 * unmodifiable map, so later changes to the caller's map do not show through getData.
 */
package com.pridalio.android.push.message;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: its push type, title, body and the whole data map.
 */
public class ToastPushMessage {
    private final String pushType;
    private final String title;
    private final String body;
    private final Map<String, String> data;

    public ToastPushMessage(Context context, String pushType, String title, String body, Map<String, String> data) {
        this.pushType = pushType;
        this.title = title;
        this.body = body;
        // A null map becomes the empty map, so getData never returns null; the HashMap copy does
        // not keep the caller's entry order.
        this.data = data != null
                ? Collections.unmodifiableMap(new HashMap<>(data))
                : Collections.<String, String>emptyMap();
    }

    public String getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getData() {
        return data;
    }
}
