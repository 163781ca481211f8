/*
 * Holds a channel title and a token, both final and fixed at construction.
 */
package com.dorvitro.messenger.data.api.request;

public class RequestForwardMessage {
    private final String channelTitle;
    private final String token;

    public RequestForwardMessage(String channelTitle, String token) {
        this.channelTitle = channelTitle;
        this.token = token;
    }
}
