/*
 * Same list envelope as DMListResponse, except that its result holds only the total count and the
 * contents list, with no references map.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DMListResponse2<T> extends DMBaseResponse {
    @SerializedName("result")
    private Result<T> result;

    @Getter
    @ToString
    public static class Result<T> {
        @SerializedName("totalCount")
        private int totalCount;

        @SerializedName("contents")
        private List<T> contents;
    }
}
