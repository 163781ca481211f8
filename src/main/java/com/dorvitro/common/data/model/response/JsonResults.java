/*
 * List response that holds the items, a total count and references, and implements getReferences
 * by hand for JsonContent.
 */
package com.dorvitro.common.data.model.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Builder;

@Builder
public class JsonResults<T> extends JsonContent implements Serializable {
    int totalCount;
    List<T> contents;
    Map<String, Map> references;

    public List<T> getContents() {
        return contents;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public Map<String, Map> getReferences() {
        return references;
    }


    /**
     * totalCount stays 0. The contents and references are immutable empty collections, so callers
     * must not add to them.
     */
    public static JsonResults getEmptyResults() {
        return JsonResults.builder()
                .contents(Collections.emptyList())
                .references(Collections.emptyMap())
                .build();
    }
}
