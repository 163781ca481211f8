/*
 * Snapshot of a channel's fields for private-channel search results, built only through
 * newInstance because the constructor is private. The channel subject becomes the title.
 */
package com.dorvitro.messenger.data.view;

import com.dorvitro.messenger.entity.Channel;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class ViewSearchPrivateChannel {

    @Getter
    private String channelId;
    @Getter
    private boolean isArchived;
    @Getter
    private String title;
    @Getter
    private List<String> members;
    @Getter
    private int color;
    @Getter
    private String thumbnailId;

    private ViewSearchPrivateChannel() {}

    public static ViewSearchPrivateChannel newInstance(Channel channel) {
        ViewSearchPrivateChannel viewChannel = new ViewSearchPrivateChannel();
        viewChannel.channelId = channel.getChannelId();
        viewChannel.title = channel.getSubject();
        // Copied so later edits to the channel's member list don't show here. A null list would
        // make the ArrayList constructor throw NullPointerException.
        viewChannel.members = new ArrayList<>(channel.getMembers());
        viewChannel.color = channel.getColor();
        viewChannel.thumbnailId = channel.getThumbnailImageId();
        viewChannel.isArchived = channel.isArchived();
        return viewChannel;
    }
}
