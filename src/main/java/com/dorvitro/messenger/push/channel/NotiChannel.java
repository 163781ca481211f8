/*
 * Defines the app's fixed set of Android notification channels and registers them with the system.
 * Each constant carries a channel ID, a string resource for its name, a description resource where
 * -1 means none, an importance level and a vibration flag. registerAllChannels walks every
 * constant, resolves the strings against the given Context and creates one NotificationChannel per
 * constant on API 26 and later.
 */
package com.dorvitro.messenger.push.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dorvitro.messenger.push.R;

public enum NotiChannel {

    /**
     * Incoming calls use high importance so they can surface as heads-up alerts. The ongoing-call
     * channel below uses low importance, so a running call stays quiet.
     */
    Voip("dorvitro_messenger_voip",
            R.string.notification_channel_voip,
            -1, NotificationManager.IMPORTANCE_HIGH, true),

    OngoingVoip("dorvitro_messenger_ongoing_voip",
            R.string.notification_channel_ongoing_voip,
            -1, NotificationManager.IMPORTANCE_LOW, false),

    MessagesAndMention("dorvitro_messenger_messages_and_mention",
            R.string.notification_channel_new_message,
            -1, NotificationManager.IMPORTANCE_HIGH, true),

    Miscellaneous("dorvitro_messenger_miscellaneous",
            R.string.notification_channel_miscellaneous,
            -1, NotificationManager.IMPORTANCE_HIGH, true);

    public String getChannelId() {
        return mChannelId;
    }

    public int getName() {
        return mName;
    }

    public int getDescription() {
        return mDescription;
    }

    public int getChannelImportance() {
        return mChannelImportance;
    }

    public boolean isEnableVibration() {
        return mEnableVibration;
    }

    private final String mChannelId;
    private final int mName;
    private final int mDescription;
    private final int mChannelImportance;
    private final boolean mEnableVibration;


    NotiChannel(String channelId, int name, int description, int channelImportance, boolean enableVibration) {
        this.mChannelId = channelId;
        this.mName = name;
        this.mDescription = description;
        this.mChannelImportance = channelImportance;
        this.mEnableVibration = enableVibration;
    }

    /**
     * Does nothing below Android O. The vibration choice comes from the argument and applies to
     * every channel alike. Calling this again with the same IDs updates the existing channels
     * rather than adding new ones.
     */
    public static void registerAllChannels(Context context, boolean enableVibration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotiChannel channel : NotiChannel.values()) {
                String strName = context.getString(channel.getName());
                NotificationChannel newChannel = new NotificationChannel(channel.getChannelId(), strName, channel.getChannelImportance());

                // -1 marks a constant without a description. Every constant declared above uses
                // -1, so none currently gets one.
                if (channel.getDescription() != -1) {
                    String strDescription = context.getString(channel.getDescription());
                    newChannel.setDescription(strDescription);
                }
                newChannel.enableVibration(enableVibration);

                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(newChannel);
            }
        }
    }
}
