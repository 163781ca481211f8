/*
 * Holds one member id parsed by Gson, plus string constants naming reference maps for members,
 * departments and positions.
 */
package com.dorvitro.messenger.data.api.response;

import com.google.gson.annotations.SerializedName;

public class ResponseDepartmentMember {
    public static final String REFERENCE_MEMBER_MAP_KEY = "organizationMemberMap";
    public static final String REF_DEPARTMENT_MAP = "departmentMap";
    public static final String REF_POSITION_MAP = "positionMap";

    /**
     * This stays 0 when the key is absent, because a long field defaults to zero.
     */
    @SerializedName("organizationMemberId")
    private long organizationMemberId;

    public long getOrganizationMemberId() {
        return organizationMemberId;
    }
}
