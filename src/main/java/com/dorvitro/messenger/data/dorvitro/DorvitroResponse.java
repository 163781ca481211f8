/*
 * Response envelope whose result field wraps typed content plus references, added to the fields
 * from DMBaseResponse.
 */
package com.dorvitro.messenger.data.dorvitro;

import com.dorvitro.messenger.data.api.response.DMBaseResponse;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.ToString;

/*
 * Dorvitro 공통 API 응답 필드
 */
@Getter
@ToString
public class DorvitroResponse<T extends DorvitroContent> extends DMBaseResponse {
    @SerializedName("result")
    protected DorvitroResult<T> result;
}
