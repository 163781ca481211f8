/*
 * Schedules and runs a delayed background sync for one channel after a message event.
 * scheduleSyncJob packs the tenant, channel, sequence and event type into job extras. The job
 * system later calls onStartJob, which syncs the message when the event type decodes and then
 * always syncs the channel. Jobs are keyed by the channel id's hash, so cancelSyncJob removes the
 * pending job for that channel.
 */
package com.dorvitro.messenger.data;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.dorvitro.messenger.data.channel.ChannelSynchronizer;
import com.dorvitro.messenger.data.message.MessageSynchronizer;
import com.dorvitro.messenger.domain.MessageEventType;

public class DataSynchronizer extends JobService {

    /**
     * Minimum delay before a scheduled job may run: 30 seconds, expressed in milliseconds.
     */
    private static final long SYNC_LATENCY = 30 * 1000;

    private static final String EXTRA_TENANT_ID = "extra_tenantId";
    private static final String EXTRA_CHANNEL_ID = "extra_channelId";

    private static final String EXTRA_MESSAGE_SEQ = "extra_message_seq";
    private static final String EXTRA_MESSAGE_EVENT_TYPE = "extra_message_event_type";

    public static void scheduleSyncJob(
            Context context,
            String tenantId,
            String channelId,
            long seq,
            MessageEventType type
    ) {
        // Does nothing when the channel id is empty or the context is null.
        if (!TextUtils.isEmpty(channelId)) {
            if (context != null) {
                PersistableBundle extras = new PersistableBundle();
                extras.putString(EXTRA_TENANT_ID, tenantId);
                extras.putString(EXTRA_CHANNEL_ID, channelId);
                extras.putLong(EXTRA_MESSAGE_SEQ, seq);
                // Stored as an ordinal, so reordering MessageEventType changes which type an
                // already scheduled job decodes to. No type (a push of another category) is -1,
                // which decodes to none, so only the channel is synced.
                extras.putInt(EXTRA_MESSAGE_EVENT_TYPE, type == null ? -1 : type.ordinal());

                JobInfo jobInfo = new JobInfo.Builder(
                        channelId.hashCode(), // 같은 channelId에 대한 요청은 기존 작업을 취소하기때문에 충돌하는 jobId가 발생하지 않는다.
                        new ComponentName(context, DataSynchronizer.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setExtras(extras)
                        .setMinimumLatency(SYNC_LATENCY)
                        .build();

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                // Scheduling an id that is already pending replaces that job, so several events
                // for one channel within the delay collapse into the latest one.
                jobScheduler.schedule(jobInfo);
            }
        }
    }

    public static void cancelSyncJob(
            Context context,
            String channelId) {

        if (!TextUtils.isEmpty(channelId)) {
            if (context != null) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                // Uses the same hash as scheduleSyncJob, so it cancels that channel's pending job.
                jobScheduler.cancel(channelId.hashCode());
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();

        String tenantId = extras.getString(EXTRA_TENANT_ID);
        String channelId = extras.getString(EXTRA_CHANNEL_ID);
        MessageEventType messageEventType = findMessageType(extras.getInt(EXTRA_MESSAGE_EVENT_TYPE));

        if (messageEventType != null) {
            long seq = extras.getLong(EXTRA_MESSAGE_SEQ);
            new MessageSynchronizer().sync(tenantId, channelId, seq, messageEventType, getApplicationContext());
        }
        new ChannelSynchronizer().sync(tenantId, channelId, getApplicationContext());

        // Returning false tells the job system the work ended when this method returned, so no
        // jobFinished call is expected.
        return false;
    }

    private MessageEventType findMessageType(int index) {
        // Linear scan by ordinal. -1, or any index outside the enum, gives null, which makes
        // onStartJob skip the message sync; a stored 2 returns the constant at position 2.
        for (MessageEventType type : MessageEventType.values()) {
            if (type.ordinal() == index) {
                return type;
            }
        }
        return null;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the job system not to reschedule a job it stops early.
        return false;
    }
}
