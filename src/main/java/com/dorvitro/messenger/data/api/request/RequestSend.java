/*
 * Carries a channel id, message text and token, all set once by the constructor.
 */
package com.dorvitro.messenger.data.api.request;

public class RequestSend {
    private String channelId;
    private String text;
    private String token;

    public RequestSend(String channelId, String text, String token) {
        this.channelId = channelId;
        this.text = text;
        this.token = token;
    }
}
