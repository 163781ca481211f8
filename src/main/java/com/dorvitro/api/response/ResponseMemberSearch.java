/*
 * Models one search result read from JSON: a type tag plus slots for a member, a group, a
 * distribution list or a recent entry. Lombok supplies getters and builders. DistributionListInfo
 * gets its own builder from its annotated constructor.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
public class ResponseMemberSearch {
    @SerializedName("type")
    private Type type;

    @SerializedName("member")
    private ResponseMember member;

    @SerializedName("group")
    private GroupInfo group;

    @SerializedName("distributionList")
    private DistributionListInfo distributionList;

    @SerializedName("recent")
    private RecentInfo recent;

    @ToString
    @Getter
    public static class DistributionListInfo {
        private String id;
        private String name;
        private String emailAddress;

        @Builder
        DistributionListInfo(String id, String name, String emailAddress) {
            this.id = id;
            this.name = name;
            this.emailAddress = emailAddress;
        }
    }

    @ToString
    @Getter
    public static class GroupInfo {
        private String id;
        private String fullCode;
    }

    @ToString
    @Getter
    public static class RecentInfo {
        private String id;
        private String name;
        private String department;
        private String position;
        private String emailAddress;
    }

    /**
     * Each constant is read from its wire string; for example, "distribution_list" becomes
     * DISTRIBUTION_LIST. If the string matches no constant, Gson yields null, so getType() can
     * return null.
     */
    public enum Type {
        @SerializedName("member")
        MEMBER,

        @SerializedName("group")
        GROUP,

        @SerializedName("distribution_list")
        DISTRIBUTION_LIST,

        @SerializedName("contact")
        CONTACT,

        @SerializedName("recent")
        RECENT,
    }
}
