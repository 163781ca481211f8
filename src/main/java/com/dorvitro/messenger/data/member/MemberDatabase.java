/*
 * Member storage contract: look up stored members by a set of ids, and save a batch of members.
 */
package com.dorvitro.messenger.data.member;

import com.dorvitro.messenger.entity.Member;

import io.reactivex.Single;

import java.util.Collection;
import java.util.Set;

public interface MemberDatabase {
    Single<Set<Member>> select(Set<String> memberId);

    void addAll(Collection<Member> members);
}
