/*
 * Request body for member updates. One constructor carries only office hours and leaves the
 * profile fields null. The other copies the six profile fields from a Member and leaves
 * officeHours null.
 */
package com.dorvitro.api.request;

import com.dorvitro.entity.Member;

public class RequestMember {
    Member.OfficeHours officeHours; // officeHour 변경을 위한 것
    String name;        // 이름
    String nickname;    // 닉네임
    String department;  // 부서
    String position;    // 직위
    String phone;       // 휴대전화
    String tel;// 전화번호

    public RequestMember(Member.OfficeHours officeHours) {
        this.officeHours = officeHours;
    }

    public RequestMember(Member member) {
        this.name = member.getName();
        this.nickname = member.getNickname();
        this.department = member.getDepartment();
        this.position = member.getPosition();
        this.phone = member.getPhone();
        this.tel = member.getTel();
    }
}
