/*
 * Contract for local channel storage. Reads and bulk replacement return RxJava types, while
 * single-channel writes, favorites and count updates are plain void calls with no completion
 * signal.
 */
package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.data.Favorites;
import com.dorvitro.messenger.entity.Channel;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;
import java.util.Set;

public interface ChannelLocalDataSource {
    Single<Integer> getTotalUnreadCount(Set<String> totalDisplayChannelId);

    Single<Boolean> hasMention();

    /**
     * Maybe can complete empty when nothing matches, so a missing channel does not have to surface
     * as an error.
     */
    Maybe<Channel> getChannel(String channelId);

    Maybe<Channel> getDirectChannel(String memberId);

    Single<List<Channel>> getChannelList();

    Single<Favorites> getFavorite();

    void addOrUpdate(Channel channel);

    void addFavorite(Favorites favorites);

    /**
     * Completable lets callers wait for the whole replace to finish before reading the list back.
     */
    Completable clearAndAddAll(List<Channel> channels);

    void updateOnly(Channel channel);

    void remove(String channelId);

    void updateCount(String it, long lastRead, int unreadCount, int mentionCount);
}
