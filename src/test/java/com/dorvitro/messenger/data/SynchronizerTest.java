/*
 * Drives the two synchronizers directly with the ids a message push carries, after another member
 * has sent into channel 601 on the server, then polls the signed-in member's stores until the
 * message and the channel's new seq appear. A second test checks that the sync job is scheduled
 * without an event type. Server state lasts the whole run, so each message text carries a random
 * UUID to tell it from earlier sends.
 */
package com.dorvitro.messenger.data;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.channel.ChannelLocalDataSourceImpl;
import com.dorvitro.messenger.data.channel.ChannelRemoteDataSourceImpl;
import com.dorvitro.messenger.data.channel.ChannelSynchronizer;
import com.dorvitro.messenger.data.channel.api.ChannelApi;
import com.dorvitro.messenger.data.message.MessageDatabaseImpl;
import com.dorvitro.messenger.data.message.MessageSynchronizer;
import com.dorvitro.messenger.domain.MessageEventType;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the sync job started by a message push does while the app has no socket open: the message
 * and its channel fetched into the member's stores.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerTest {

    @Test
    public void aPushedMessageAndItsChannelAreFetchedIntoTheStores() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        String text = "while away " + UUID.randomUUID();
        Device.otherMember("bob@acme.example", "bob-pass").sendMessage("601", text, "t-" + UUID.randomUUID())
                .timeout(30, TimeUnit.SECONDS).blockingAwait();
        Session bob = new Session("SESSION", Device.webSignIn("bob@acme.example", "bob-pass"));
        // The seq is read as the sending member sees the channel right after the send; both the
        // message lookup and the channel check below compare against it.
        long seq = new ChannelRemoteDataSourceImpl(MessengerApiClientFactory.create(Device.TENANT_DOMAIN, ChannelApi.class, bob))
                .fetchChannel("601").blockingGet().getSeq();

        new MessageSynchronizer().sync(alice.getTenantId(), "601", seq, MessageEventType.Created, device.application);
        new ChannelSynchronizer().sync(alice.getTenantId(), "601", device.application);

        // Reads the store for the signed-in tenant under member id 501, the store the
        // synchronizers must fill for the member signed in above.
        MessageDatabaseImpl messages = new MessageDatabaseImpl(RealmComponent.getDatabaseConfig("acme", "501"));
        Device.runUntil("the message in the store", () -> text.equals(textAt(messages, seq)));
        ChannelLocalDataSourceImpl channels = new ChannelLocalDataSourceImpl(RealmComponent.getDatabaseConfig("acme", "501"));
        // getChannel yields a Maybe: when it completes empty, blockingGet's default of false keeps
        // the loop going.
        Device.runUntil("the channel in the store", () -> channels.getChannel("601").map(c -> c.getSeq() == seq).timeout(5, TimeUnit.SECONDS).blockingGet(false));
    }

    /**
     * PushController passes no event type for pushes other than created, updated and deleted.
     */
    @Test
    public void aPushOfAnotherKindStillSchedulesTheSync() {
        DataSynchronizer.scheduleSyncJob(org.robolectric.RuntimeEnvironment.getApplication(), "100", "601", 0, null);

        JobScheduler scheduler = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // get(0) relies on this being the only pending job, since this test schedules one and
        // starts no device. The job id comes from the channel id alone, "601".hashCode(), not from
        // the tenant id or the seq.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals("601".hashCode(), job.getId());
    }

    /**
     * Any RuntimeException, whether a timeout or a missing message, turns into null, so runUntil
     * keeps polling up to its own limit.
     */
    private static String textAt(MessageDatabaseImpl messages, long seq) {
        try {
            return messages.getMessage("601", seq).timeout(5, TimeUnit.SECONDS).blockingGet().getText();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
