/*
 * Turns a received push message into a RECEIVED analytics event when it carries delivery receipt
 * data, and hands the event to the upload queue. The app key and service zone come from stored
 * preferences, not from a live client, so this works without a PushUser in the process.
 */
package com.pridalio.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.CollectorType;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.upload.EventDispatcher;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.preferences.PushPreferences;

import java.io.IOException;

/**
 * Handles a received message: when it carries delivery receipt data, a RECEIVED event is queued
 * for upload to the collector of the stored app key and zone.
 */
public final class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";

    private MessageDispatcher() {
    }

    public static void dispatch(Context context, ToastPushMessage message, String senderId) {
        PushLog.d(TAG, "dispatch,pushType=" + message.getPushType() + ",from=" + senderId);

        String receiptData = message.getData().get("messageDeliveryReceiptData");
        // Null or empty receipt data means no event is made, and the message is only logged.
        if (TextUtils.isEmpty(receiptData)) {
            return;
        }

        PushPreferences preferences = PushPreferences.getInstance(context);
        // A zone that was never stored leaves the event's collector type null rather than failing.
        CollectorType zone = preferences.getServiceZone();
        AnalyticsEvent event = new AnalyticsEvent(
                preferences.getAppKey(),
                zone != null ? zone.name() : null,
                "RECEIVED",
                message.getPushType(),
                receiptData);
        try {
            EventDispatcher.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to open the analytics queue", e);
        }
    }
}
