/*
 * Lombok Data generates accessors for the opponent, sender, receiver and type strings.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.Data;

@Data
public class RequestVoipLeave {
    private String opponentId;
    private String sender;
    private String receiver;
    private String type;
}
