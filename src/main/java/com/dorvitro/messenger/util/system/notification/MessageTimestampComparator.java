/*
 * Orders notification messages for MessagingStyle by delegating every comparison to
 * PushNotifier.compareByTimestamp; the private constructor leaves INSTANCE as the only object.
 */
package com.dorvitro.messenger.util.system.notification;

import androidx.core.app.NotificationCompat;

import java.util.Comparator;

public final class MessageTimestampComparator implements Comparator<NotificationCompat.MessagingStyle.Message> {
    public static final MessageTimestampComparator INSTANCE = new MessageTimestampComparator();

    private MessageTimestampComparator() {}

    @Override
    public int compare(NotificationCompat.MessagingStyle.Message first, NotificationCompat.MessagingStyle.Message second) {
        // The ordering rule lives in PushNotifier, so changing it there changes this comparator
        // too.
        return PushNotifier.compareByTimestamp(first, second);
    }
}
