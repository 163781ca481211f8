/*
 * Generic list envelope whose result carries a total count, a list of contents of type T, and a
 * references map keyed first by name and then by long id.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DMListResponse<T> extends DMBaseResponse {
    @SerializedName("result")
    private Result<T> result;

    @Getter
    @ToString
    public static class Result<T> {
        @SerializedName("totalCount")
        private int totalCount;

        @SerializedName("contents")
        private List<T> contents;

        private Map<String, Map<Long, Object>> references;
    }
}
