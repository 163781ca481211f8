/*
 * Posts an ongoing notification for the current call and rewrites its text once per second with
 * the time elapsed since the call's connect time. The constructor reads the peer name and connect
 * time from VoipRepository, posts the notification and starts a Handler that reschedules itself.
 * dismiss removes the handler's messages and cancels the notification. Every post uses id 2, so
 * each update replaces the same notification, and tapping it opens CallActivity.
 */
package com.dorvitro.messenger.mvoip.service.view;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.mvoip.R;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.push.channel.NotiChannel;
import com.dorvitro.messenger.util.common.TimeUtil;

public class OngoingCallNotification {
    private String senderName;
    private Context context;
    private NotificationCompat.Builder builder;
    private long connectTime;

    private ElapsedTimeHandler timer;

    /**
     * Overrides dispatchMessage, so any message triggers an update whatever its what value. The
     * no-argument Handler binds to the Looper of the thread that builds this object.
     */
    private class ElapsedTimeHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            long elapsedTime = System.currentTimeMillis() - connectTime;
            updateElapsed(elapsedTime);

            // Reschedules itself every second; dismiss clears pending messages to end the loop.
            if (timer != null) {
                timer.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public OngoingCallNotification(Context context) {
        this.context = context;
        senderName = VoipRepository.instance.getConnectionModel().getMemberName();
        timer = new ElapsedTimeHandler();
        connectTime = VoipRepository.instance.getConnectTime();

        show();
        // The first text shows 00:00, and the first tick comes one second after construction.
        timer.sendEmptyMessageDelayed(0, 1000);
    }

    public void show() {
        Intent intent = new Intent(context, CallActivity.class);
        intent.setAction("ACTION_SWITCH_FOREGROUND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A request code taken from the current time gives each show its own PendingIntent instead
        // of updating an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = buildNotification(context, senderName, contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, builder.build());
    }

    public void dismiss() {
        timer.removeCallbacksAndMessages(null);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(2);
    }

    private NotificationCompat.Builder buildNotification(Context context, String name, PendingIntent contentIntent) {
        String title = context.getString(R.string.voip_notification_connecting);
        // The ticker and body join the name and the status string with no separator.
        String ticker = name + title;
        String body = name + title + " (00:00)";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotiChannel.OngoingVoip.getChannelId())
                .setContentTitle(name)
                .setContentText(body)
                .setColor(ContextCompat.getColor(context, R.color.color_4083ff))
                .setSmallIcon(com.dorvitro.messenger.R.mipmap.ic_notification)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis() + 500)
                .setAutoCancel(false)
                .setLights(0xff005aff, 300, 300)
                .setTicker(ticker)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);

        return builder;
    }

    /**
     * Rebuilds the body as name, status and elapsed time, then reposts under id 2. It changes the
     * builder kept by show, so the intent and other settings carry over.
     */
    private void updateElapsed(long elapsedTime) {
        String elapsed = TimeUtil.formatDuration(elapsedTime);
        String body = context.getString(R.string.voip_notification_connecting);
        body += " (" + elapsed + ")";
        body = senderName + body;

        builder.setContentTitle(senderName).setContentText(body);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2, builder.build());
    }
}
