/*
 * Pairs a Channel with a label; both are set only in the constructor, since no setters exist.
 */
package com.dorvitro.messenger.ui.channel;

import com.dorvitro.messenger.entity.Channel;

public class ChannelInfo {
    private Channel channel;
    private String label;

    public ChannelInfo(Channel channel, String label) {
        this.channel = channel;
        this.label = label;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getLabel() {
        return label;
    }
}
