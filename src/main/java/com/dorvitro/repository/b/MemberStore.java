/*
 * Contract for a member cache: store members and read them back by id.
 */
package com.dorvitro.repository.b;

import com.dorvitro.entity.Member;

import java.util.List;

public interface MemberStore {
    void saveMembers(List<Member> members);

    List<Member> getMembersByIds(List<String> memberIds);
}
