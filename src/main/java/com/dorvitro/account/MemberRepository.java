package com.dorvitro.account;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;

import io.reactivex.Completable;
import io.reactivex.z;

import java.util.List;

/**
 * Reads return their value wrapped in z, and writes return a Completable that carries no value.
 */
public interface MemberRepository {
    z<List<Member>> searchMembers(String keyword, int page, int pageSize, DorvitroService service);
    z<List<Member>> getMembersByIds(List<String> memberIds);
    z<Member> getMember(String memberId);
    Completable updateMember(Member member);
    z<Vacation> getVacation(String memberId);
    Completable updateVacation(String memberId, Vacation vacation);
    Completable updateMemberRole(String memberId, String memberRole);
}
