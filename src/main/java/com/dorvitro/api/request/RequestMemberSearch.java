/*
 * Search request made through the builder; page defaults to 1 and size to 30 unless set, and the
 * Boolean filters may stay null.
 */
package com.dorvitro.api.request;

import java.util.Map;

import lombok.Builder;
import lombok.ToString;

@Builder
@ToString
public class RequestMemberSearch {

    private String all;
    private Map<String, Object> boost;

    @Builder.Default
    private int page = 1;

    @Builder.Default
    private int size = 30;

    private Boolean useMessenger;
    private Boolean usePost;
    private Boolean useWiki;
}
