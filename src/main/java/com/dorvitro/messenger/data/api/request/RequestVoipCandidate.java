/*
 * Lombok Data generates accessors for the int label and the id and sdp strings.
 */
package com.dorvitro.messenger.data.api.request;

import lombok.Data;

@Data
public class RequestVoipCandidate {
    private int label;
    private String id;
    private String sdp;
}
