/*
 * Wraps a single Member entity found under the member JSON key, and only getMember exposes it.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.entity.Member;
import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class ResponseSearchMember {
    @SerializedName("member")
    private Member member;

    public Member getMember() {
        return member;
    }
}
