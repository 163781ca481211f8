/*
 * Converts an API member response into the domain Member through the Member builder. The
 * three-argument map also resolves the member's non-primary department and position ids into
 * names, using lookup maps parsed from the same response's references. The one-argument map passes
 * null maps, so its members always get an empty additional-department map. The class holds no
 * state and offers only static methods.
 */
package com.dorvitro.api;

import android.text.TextUtils;

import com.dorvitro.api.response.ResponseMember;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.MemberRole;

import java.util.HashMap;
import java.util.Map;

class MemberMapper {

    /**
     * Reference keys under which a response carries its department and position lookups;
     * MemberRemoteDataSourceImpl passes them to getParsedReferences before calling map.
     */
    public static final String REF_DEPARTMENT_MAP = "departmentMap";
    public static final String REF_POSITION_MAP = "positionMap";

    /**
     * Private so the mapper is used only through its static methods.
     */
    private MemberMapper() {
    }

    public static Member map(ResponseMember responseMember) {
        return map(responseMember, null, null);
    }

    public static Member map(ResponseMember responseMember,
                             Map<String, MemberDepartment> departmentMap,
                             Map<String, MemberPosition> positionMap) {

        // Office hours and the profile image stay null when the response has none. The profile
        // image is built only when getProfileImage is non-null, and then takes its value from
        // getProfileUrl.
        Member.OfficeHours officeHours = responseMember.getOfficeHours() != null ? new Member.OfficeHours(responseMember.getOfficeHours().getBegin(),
                responseMember.getOfficeHours().getEnd()) : null;
        Member.ProfileImage profileImage = responseMember.getProfileImage() != null ? new Member.ProfileImage(responseMember.getProfileUrl()) : null;

        // Most fields are copied unchanged. The role string is resolved through
        // MemberRole.findByName, and the additional map always comes back non-null from the helper
        // below.
        return Member.builder()
                .department(responseMember.getDepartment())
                .emailAddress(responseMember.getEmailAddress())
                .id(responseMember.getId())
                .name(responseMember.getName())
                .englishName(responseMember.getEnglishName())
                .nickname(responseMember.getNickname())
                .officeHours(officeHours)
                .phone(responseMember.getPhone())
                .position(responseMember.getPosition())
                .rank(responseMember.getRank())
                .profileImage(profileImage)
                .tel(responseMember.getTel())
                .vacation(responseMember.getVacation())
                .tenantMemberRole(MemberRole.findByName(responseMember.getTenantMemberRole()))
                .defaultOrganizationId(responseMember.getDefaultOrganizationId())
                .locale(responseMember.getLocale())
                .corporate(responseMember.getCorporate())
                .additionalDepartmentToPosition(
                        toAdditionalDepartmentToPosition(responseMember.getAdditional(), departmentMap, positionMap)
                )
                .build();
    }

    /**
     * Builds a map from department name to position name for the non-primary entries. It returns
     * an empty map when additional, its list, or either lookup map is null. For example, an entry
     * with department "d1" mapped to "Sales" and position "p9" absent from positionMap yields
     * "Sales" → "". Entries that share a department name overwrite each other, and the last one
     * wins.
     */
    private static Map<String, String> toAdditionalDepartmentToPosition(ResponseMember.Additional additional,
                                                                        Map<String, MemberDepartment> departmentMap,
                                                                        Map<String, MemberPosition> positionMap) {
        Map<String, String> additionalDepartmentToPosition = new HashMap<>();
        if (additional != null
                && additional.getDepartmentMemberList() != null
                && departmentMap != null
                && positionMap != null) {
            for (ResponseMember.DepartmentMember departmentMember : additional.getDepartmentMemberList()) {
                String departmentId = departmentMember.getDepartmentId();
                String positionId = departmentMember.getPositionId();
                // Only entries not flagged as primary are collected.
                if (!departmentMember.isPrimaryFlag()) {
                    // An empty or unknown id gives an empty name rather than a lookup. The
                    // containsKey check keeps get from running on ids the map lacks.
                    String departmentName = !TextUtils.isEmpty(departmentId) && departmentMap.containsKey(departmentId) ? departmentMap.get(departmentId).getName() : "";
                    String positionName = !TextUtils.isEmpty(positionId) && positionMap.containsKey(positionId) ? positionMap.get(positionId).getName() : "";
                    // Entries whose department could not be named are dropped, while an unnamed
                    // position is kept as "".
                    if (!TextUtils.isEmpty(departmentName)) {
                        additionalDepartmentToPosition.put(departmentName, positionName);
                    }
                }
            }
        }
        return additionalDepartmentToPosition;
    }
}
