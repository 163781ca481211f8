/*
 * Signs members in on a started device and drives the channel repository that the app gives each
 * tenant item. It checks what the server returns, what lands in each member's local store, and how
 * hiding and starring change the listed channels. Server state outlives a test, so the starring
 * test checks the prior state and undoes its own change.
 */
package com.dorvitro.messenger.data.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.Device;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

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
        // Mapping by id lets the checks ignore list order; the timeout bounds the first fetch,
        // which goes to the server.
        Map<String, Channel> fetched = byId(DataComponent.getChannelRepository(alice).fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet());
        assertEquals("General", fetched.get("601").getTitle());
        assertTrue(fetched.get("602").getTitle(), fetched.get("602").getTitle().startsWith("Bob Lee"));
        // Channel 603 is missing from this member's list but shows up in the second member's list
        // below.
        assertTrue(!fetched.containsKey("603"));

        // Both members are signed in on the same device, each with its own tenant item and
        // repository.
        MultiTenantItem bob = device.signIn("bob@acme.example", "bob-pass");
        assertTrue(byId(DataComponent.getChannelRepository(bob).fetchChannelList().blockingGet()).containsKey("603"));

        // Each member's list is in that member's own store.
        assertEquals(fetched.keySet(), stored("501").keySet());
        // Stores are named by member id: 501 holds exactly the first member's fetched list, and
        // 502 holds the second member's, which includes 603.
        assertTrue(stored("502").containsKey("603"));
    }

    @Test
    public void aHiddenChannelIsListedAgainWhenAMessageArrives() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        ChannelRepository channels = DataComponent.getChannelRepository(alice);
        channels.fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        device.foreground();
        // Waits for the socket keyed by the session value before hiding, so the other member's
        // send comes only once the app can receive it.
        Device.runUntil("the socket", () -> WebSocketComponent.hasWebSocketConnected(alice.getSession().getKeyValue()));

        // setDisplay(false) removes 602 from the plain list with no query, yet a query still
        // matches it.
        channels.setDisplay("602", false).timeout(30, TimeUnit.SECONDS).blockingAwait();
        assertFalse(byId(channels.getChannelList(null, true, true, true).blockingGet()).containsKey("602"));
        // Searching still finds it.
        assertTrue(byId(channels.getChannelList("bob", true, true, true).blockingGet()).containsKey("602"));

        Device.otherMember("bob@acme.example", "bob-pass").sendMessage("602", "are you there?", "t-" + UUID.randomUUID())
                .timeout(30, TimeUnit.SECONDS).blockingAwait();
        // Polls because the re-listing follows the other member's send asynchronously, and
        // runUntil idles the main looper so it can land.
        Device.runUntil("the channel listed", () -> byId(channels.getChannelList(null, true, true, true).blockingGet()).containsKey("602"));
        // Shown again on the server too: a new fetch keeps it listed.
        Device.runUntil("the channel shown on the server", () -> byId(channels.fetchChannelList().blockingGet()).get("602").isDisplayed());
        // Returns the process lifecycle to stopped, matching the foreground call above.
        device.background();
    }

    @Test
    public void aStarredChannelIsListedUnderTheFavouritesOnly() throws Exception {
        Device device = Device.start();
        MultiTenantItem alice = device.signIn("alice@acme.example", "alice-pass");
        ChannelRepository channels = DataComponent.getChannelRepository(alice);
        channels.fetchChannelList().timeout(30, TimeUnit.SECONDS).blockingGet();
        // Starring may remain from an earlier test against the same server, so it is cleared first
        // for the next assertion to hold.
        if (channels.isStarred("601")) {
            channels.removeFavorite(channels.getFavoriteFolderId("601"), alice.getMemberId()).timeout(30, TimeUnit.SECONDS).blockingAwait();
        }
        assertTrue(byId(channels.getChannelList(null, true, false, true).blockingGet()).containsKey("601"));

        channels.addFavorite("601", alice.getMemberId()).timeout(30, TimeUnit.SECONDS).blockingAwait();

        assertTrue(channels.isStarred("601"));
        // Once starred, 601 drops out of the list fetched with these flags and appears only in a
        // favourite folder, with its channel resolved so its title can be read.
        assertFalse(byId(channels.getChannelList(null, true, false, true).blockingGet()).containsKey("601"));
        Channel favourite = null;
        for (FavoriteFolder folder : channels.getFavoriteFolderList().blockingGet()) {
            for (FavoriteChannel channel : folder.getChannels()) {
                if ("601".equals(channel.getChannelId())) {
                    favourite = channel.getChannel();
                }
            }
        }
        assertEquals("General", favourite.getTitle());

        // Unstars again so later tests start from an unstarred 601.
        channels.removeFavorite(channels.getFavoriteFolderId("601"), alice.getMemberId()).timeout(30, TimeUnit.SECONDS).blockingAwait();
        assertFalse(channels.isStarred("601"));
    }

    private static Map<String, Channel> stored(String memberId) {
        // A new local source reads straight from the member's store, with no repository or cache
        // in between.
        return byId(new ChannelLocalDataSourceImpl(RealmComponent.getDatabaseConfig("acme", memberId)).getChannelList().timeout(10, TimeUnit.SECONDS).blockingGet());
    }

    private static Map<String, Channel> byId(Iterable<Channel> channels) {
        // A later entry with the same id overwrites an earlier one.
        Map<String, Channel> map = new HashMap<>();
        for (Channel channel : channels) {
            map.put(channel.getChannelId(), channel);
        }
        return map;
    }
}
