/*
 * Public fields naming the opponent, sender and receiver.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.ToString;

@ToString
public class RequestVoipCancel {
    public String opponentId;
    public String sender;
    public String receiver;
}
