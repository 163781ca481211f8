/*
 * Exercises the local channel store on its own, with one Realm per account. Each test opens a
 * configuration for tenant t1 under a random member id, writes channels or favourites through one
 * data source, and reads them back through that source or a fresh one. A source keeps a cache, so
 * only a new instance shows what actually reached the database.
 */
package com.dorvitro.messenger.data.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.StoreKeys;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ChannelLocalDataSourceImplTest {

    private RealmConfiguration account;

    @Before
    public void setUp() throws Exception {
        // The keys must exist before any account store is opened, so this runs ahead of Realm.init
        // and the configuration.
        StoreKeys.prepare(RuntimeEnvironment.getApplication());
        Realm.init(RuntimeEnvironment.getApplication());
        // A random member id gives each test an empty store of its own.
        account = RealmComponent.getDatabaseConfig("t1", UUID.randomUUID().toString());
    }

    @Test
    public void storesChannelsAndReadsThemBackNewestFirst_perAccount() {
        new ChannelLocalDataSourceImpl(account)
                .clearAndAddAll(Arrays.asList(channel("a", 100, 0), channel("b", 300, 0), channel("c", 200, 0)))
                .timeout(5, TimeUnit.SECONDS).blockingAwait();

        // A new source starts with an empty cache, so it reads the database.
        List<Channel> stored = new ChannelLocalDataSourceImpl(account).getChannelList().timeout(5, TimeUnit.SECONDS).blockingGet();
        // Channels come back ordered by updatedAt descending (300, 200, 100), not in the order
        // they were written.
        assertEquals(Arrays.asList("b", "c", "a"), ids(stored));

        RealmConfiguration otherAccount = RealmComponent.getDatabaseConfig("t1", UUID.randomUUID().toString());
        // Same tenant, another member id: nothing written above shows up there.
        assertTrue(new ChannelLocalDataSourceImpl(otherAccount).getChannelList().timeout(5, TimeUnit.SECONDS).blockingGet().isEmpty());
    }

    @Test
    public void addOrUpdateReplacesTheChannelWithTheSameId() {
        ChannelLocalDataSourceImpl source = new ChannelLocalDataSourceImpl(account);
        source.addOrUpdate(channel("a", 100, 1));
        source.addOrUpdate(channel("a", 500, 7));
        // The second write for a replaces the first, so the unread sum is 7 + 2 = 9, not 1 + 7 + 2
        // = 10.
        source.addOrUpdate(channel("b", 200, 2));
        // Two cached channels against no full load: the sum is read from the database.
        assertEquals(Integer.valueOf(9), source.getTotalUnreadCount(Collections.emptySet()).timeout(5, TimeUnit.SECONDS).blockingGet());

        List<Channel> stored = new ChannelLocalDataSourceImpl(account).getChannelList().timeout(5, TimeUnit.SECONDS).blockingGet();
        assertEquals(Arrays.asList("a", "b"), ids(stored));
        // a now has updatedAt 500 against b's 200, so it comes first and carries the replacing
        // write's unread count.
        assertEquals(7, stored.get(0).getUnreadCount());
    }

    @Test
    public void totalUnreadCountFromTheDatabaseLeavesArchivedChannelsOut() {
        new ChannelLocalDataSourceImpl(account)
                .clearAndAddAll(Arrays.asList(channel("a", 1, 3), channel("b", 2, 5), channel("c", 3, 11)))
                .timeout(5, TimeUnit.SECONDS).blockingAwait();

        ChannelLocalDataSourceImpl source = new ChannelLocalDataSourceImpl(account);
        // One cached channel against no full load: the count comes from the database.
        source.getChannel("a").timeout(5, TimeUnit.SECONDS).blockingGet();
        // The set names channels to leave out: without c the count is 3 + 5 = 8, and with nothing
        // left out it is 3 + 5 + 11 = 19.
        assertEquals(Integer.valueOf(8), source.getTotalUnreadCount(Collections.singleton("c")).timeout(5, TimeUnit.SECONDS).blockingGet());
        assertEquals(Integer.valueOf(19), source.getTotalUnreadCount(Collections.emptySet()).timeout(5, TimeUnit.SECONDS).blockingGet());
    }

    @Test
    public void favoritesInAFolderComeBackOnlyUnderTheirFolder() {
        Favorites favorites = new Favorites();
        favorites.getFolders().add(new FavoriteFolder("f1", "Team",
                Arrays.asList(new FavoriteChannel("fc1", "a", null), new FavoriteChannel("fc2", "b", null))));
        favorites.getChannels().add(new FavoriteChannel("fc3", "c", null));
        ChannelLocalDataSourceImpl source = new ChannelLocalDataSourceImpl(account);
        source.addFavorite(favorites);

        Favorites stored = source.getFavorite().timeout(5, TimeUnit.SECONDS).blockingGet();
        assertEquals(1, stored.getFolders().size());
        // Folder members keep their order and are not repeated in the top-level list, which holds
        // only c.
        assertEquals(Arrays.asList("a", "b"), favoriteIds(stored.getFolders().get(0).getChannels()));
        assertEquals(Collections.singletonList("c"), favoriteIds(stored.getChannels()));
    }

    /**
     * Builds a direct channel with an empty member list; only the id, updatedAt and unread count
     * vary between calls.
     */
    private static Channel channel(String id, long updatedAt, int unreadCount) {
        return Channel.builder().channelId(id).type(ChannelType.DIRECT).updatedAt(updatedAt)
                .unreadCount(unreadCount).members(new ArrayList<>()).build();
    }

    private static List<String> ids(List<Channel> channels) {
        List<String> ids = new ArrayList<>();
        for (Channel channel : channels) {
            ids.add(channel.getChannelId());
        }
        return ids;
    }

    private static List<String> favoriteIds(List<FavoriteChannel> channels) {
        List<String> ids = new ArrayList<>();
        for (FavoriteChannel channel : channels) {
            ids.add(channel.getChannelId());
        }
        return ids;
    }
}
