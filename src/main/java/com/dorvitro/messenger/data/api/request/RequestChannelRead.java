/*
 * Pairs a channel id with a read sequence number, both fixed by the constructor.
 */
package com.dorvitro.messenger.data.api.request;

public class RequestChannelRead {
    private String channelId;
    private long readSeq;

    public RequestChannelRead(String channelId, long readSeq) {
        this.channelId = channelId;
        this.readSeq = readSeq;
    }
}
