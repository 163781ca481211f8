/*
 * Copies each field from com.dorvitro.entity.Member into a new messenger Member, renaming two
 * fields: profileUrl becomes profileImage and tenantMemberRole becomes memberRole.
 */
package com.dorvitro.messenger.mapper;

import com.dorvitro.messenger.entity.Member;

public final class MemberMapper {
    public static Member convertMember(com.dorvitro.entity.Member member) {
        Member m = new Member();
        // A null source yields an empty Member rather than null, so callers always get an object
        // back.
        if (member == null){
            return m;
        }
        m.setDepartment(member.getDepartment());
        m.setEmailAddress(member.getEmailAddress());
        m.setId(member.getId());
        m.setName(member.getName());
        m.setEnglishName(member.getEnglishName());
        m.setNickname(member.getNickname());
        m.setOfficeHours(member.getOfficeHours());
        m.setPhone(member.getPhone());
        m.setPosition(member.getPosition());
        m.setRank(member.getRank());
        m.setProfileImage(member.getProfileUrl());
        m.setTel(member.getTel());
        m.setMemberRole(member.getTenantMemberRole());
        m.setVacation(member.getVacation());
        return m;
    }
}
