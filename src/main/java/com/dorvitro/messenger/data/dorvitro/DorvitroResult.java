/*
 * Holds parsed content and its sibling references; getContent gives the references to the content
 * whenever it has none, so reference lookups work on the returned content.
 */
package com.dorvitro.messenger.data.dorvitro;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.ToString;

/**
 * {
 * "result": {
 * "content" : ...
 * }
 * }
 */
@ToString
public class DorvitroResult<T extends DorvitroContent> {
    @SerializedName("content")
    private T content;

    @SerializedName("references")
    private Map<String, Map> references;

    public T getContent() {
        if (content != null && content.getReferences() == null) {
            content.setReferences(references);
        }
        return content;
    }
}
