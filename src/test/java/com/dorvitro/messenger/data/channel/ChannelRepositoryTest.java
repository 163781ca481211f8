package com.dorvitro.messenger.data.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.Device;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.entity.Channel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel list of a signed-in member, through the app's channel repository against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRepositoryTest {

    @Test
    public void theChannelListLoadsAndIsKeptPerAccount() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        Map<String, Channel> fetched = byId(DataComponent.getChannelRepository(alice).fetchChannelList().blockingGet());
        assertEquals("General", fetched.get("601").getTitle());
        assertTrue(fetched.get("602").getTitle(), fetched.get("602").getTitle().startsWith("Bob Lee"));
        assertTrue(!fetched.containsKey("603"));

        MultiTenantItem bob = device.signIn("bob@acme.example", "bob-pass");
        assertTrue(byId(DataComponent.getChannelRepository(bob).fetchChannelList().blockingGet()).containsKey("603"));

        // Each member's list is in that member's own store.
        assertEquals(fetched.keySet(), stored("501").keySet());
        assertTrue(stored("502").containsKey("603"));
    }

    private static Map<String, Channel> stored(String memberId) {
        return byId(new ChannelLocalDataSourceImpl(RealmComponent.getDatabaseConfig("acme", memberId)).getChannelList().blockingGet());
    }

    private static Map<String, Channel> byId(Iterable<Channel> channels) {
        Map<String, Channel> map = new HashMap<>();
        for (Channel channel : channels) {
            map.put(channel.getChannelId(), channel);
        }
        return map;
    }
}
