/*
 * Generic single-item envelope whose result holds one content of type T and a references map keyed
 * first by name and then by long id, with untyped values. getReferenceMap turns one named map into
 * typed objects.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DMResponse<T> extends DMBaseResponse {
    @SerializedName("result")
    protected Result<T> result;

    @Getter
    @ToString
    public static class Result<T> {
        @SerializedName("content")
        private T content;

        private Map<String, Map<Long, Object>> references;

        // Converts each entry of the named reference map to the given type via a JSON round trip.
        public <R> Map<Long, R> getReferenceMap(String referenceKey, Class<R> classOfReference) {
            try {
                Map<Long, Object> originalReference = references.get(referenceKey);
                Map<Long, R> reference = new HashMap<>();
                Gson gson = new Gson();
                for (Map.Entry<Long, Object> entry : originalReference.entrySet()) {
                    // Gson leaves untyped values as generic maps or primitives, so writing each
                    // one back to JSON and parsing it again rebuilds it as R; entries that parse
                    // to null are dropped.
                    R 객체 = gson.fromJson(gson.toJson(entry.getValue()), classOfReference);
                    if (객체 != null) {
                        reference.put(entry.getKey(), 객체);
                    }
                }
                return reference;
            } catch (RuntimeException e) {
                return Collections.emptyMap();
            }
        }
    }
}
