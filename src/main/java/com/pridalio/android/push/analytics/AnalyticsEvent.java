package com.pridalio.android.push.analytics;

import com.pridalio.android.push.util.IsoDateUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * A message delivery event for the collector: the receipt data the message carried, the event
 * (e.g. RECEIVED), the push type and when it happened. Stored in the upload queue by Java
 * serialization.
 */
public class AnalyticsEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String appKey;
    private final String collectorType;
    private final String event;
    private final String pushType;
    private final String receiptData;
    private final String eventDateTime;

    public AnalyticsEvent(String appKey, String collectorType, String event, String pushType, String receiptData) {
        this.appKey = appKey;
        this.collectorType = collectorType;
        this.event = event;
        this.pushType = pushType;
        this.receiptData = receiptData;
        this.eventDateTime = IsoDateUtil.formatIsoDate(new Date());
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCollectorType() {
        return collectorType;
    }

    /**
     * Valid with an event name and receipt data that is a JSON object.
     */
    public boolean isValid() {
        if (event == null || receiptData == null) {
            return false;
        }
        try {
            new JSONObject(receiptData);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The receipt data's keys plus "event", "pushType" and "eventDateTime".
     */
    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject(receiptData);
        json.put("event", event);
        json.put("pushType", pushType);
        json.put("eventDateTime", eventDateTime);
        return json.toString();
    }
}
