package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.entity.Channel;

import io.reactivex.a_2;
import io.reactivex.k;
import io.reactivex.z;

import java.util.List;
import java.util.Set;

public interface ChannelLocalDataSource {
    z<Integer> getTotalUnreadCount(Set<String> totalDisplayChannelId);

    z<Boolean> hasMention();

    /**
     * This looks up by channel id, whereas getDirectChannel takes a member id.
     */
    k<Channel> getChannel(String channelId);

    k<Channel> getDirectChannel(String memberId);

    z<List<Channel>> getChannelList();

    z<Favorites> getFavorite();

    /**
     * Unlike clearAndAddAll, the void writes return nothing that a caller could wait on or observe
     * for errors.
     */
    void addOrUpdate(Channel channel);

    void addFavorite(Favorites favorites);

    a_2 clearAndAddAll(List<Channel> channels);

    void updateOnly(Channel channel);

    void remove(String channelId);

    void updateCount(String it, long lastRead, int unreadCount, int mentionCount);
}
