/*
 * Sorts channels for the fetched channel list by handing every comparison to the repository, so
 * the ordering rule itself lives only in ChannelRepositoryImpl.
 */
package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.entity.Channel;

import java.util.Comparator;

/**
 * Orders channels for the channel list fetched by {@link ChannelRepositoryImpl}.
 */
public final class FetchChannelListComparator implements Comparator<Channel> {

    private final ChannelRepositoryImpl repository;

    public FetchChannelListComparator(ChannelRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public int compare(Channel channelA, Channel channelB) {
        // The repository's result is returned unchanged, so its sign alone decides the order.
        return repository.compareChannelsForFetchChannelList(channelA, channelB);
    }
}
