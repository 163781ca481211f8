/*
 * Gson-mapped list of member roles, each pairing a member id with a role string; Lombok @Data
 * generates their accessors and equality.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class ResponseChannelMemberRole {
    @SerializedName("members")
    private List<MemberRole> members;

    @Data
    public static class MemberRole {
        @SerializedName("role")
        private String role;

        @SerializedName("memberId")
        private String memberId;
    }
}
