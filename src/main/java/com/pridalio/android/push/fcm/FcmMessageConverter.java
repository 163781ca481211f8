/*
 * Turns an FCM RemoteMessage into a ToastPushMessage tagged "FCM", reading "title" and "body" from
 * its data payload and passing the whole data map along.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.Map;

public class FcmMessageConverter {
    private static final String TAG = "a";
    private RemoteMessage remoteMessage;

    public FcmMessageConverter(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    public ToastPushMessage toToastPushMessage(Context context) {
        Map<String, String> data = this.remoteMessage.getData();

        // If a key is missing from the data map, its value here is null.
        String title = data.get("title");
        String body = data.get("body");
        return new ToastPushMessage(context, "FCM", title, body, data);
    }
}
