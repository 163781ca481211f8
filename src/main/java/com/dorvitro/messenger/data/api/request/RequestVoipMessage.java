/*
 * Lombok @Data request body with generated accessors, carrying sdp text and either one candidate
 * string or a list of candidates.
 */
package com.dorvitro.messenger.data.api.request;

import java.util.List;

import lombok.Data;

@Data
public class RequestVoipMessage {
    private String type;
    private int label;
    private String id;
    private String receiver;
    private String sdp;
    private String candidate;
    private List<RequestVoipCandidate> candidates;
}
