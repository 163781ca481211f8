/*
 * Sorts channels for the channel list read through the repository by passing each comparison to
 * it, so the ordering rule stays in ChannelRepositoryImpl.
 */
package com.dorvitro.messenger.data.channel;

import com.dorvitro.messenger.entity.Channel;

import java.util.Comparator;

/**
 * Orders channels for the channel list read by {@link ChannelRepositoryImpl}.
 */
public final class GetChannelListComparator implements Comparator<Channel> {
    private final ChannelRepositoryImpl repository;

    public GetChannelListComparator(ChannelRepositoryImpl repository) {
        this.repository = repository;
    }

    @Override
    public int compare(Channel channelA, Channel channelB) {
        // The result is returned as is, so the repository's sign alone decides which channel comes
        // first.
        return repository.compareChannelsForGetChannelList(channelA, channelB);
    }
}
