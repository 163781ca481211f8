package com.dorvitro.account;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Reads return their value wrapped in Single, and writes return a Completable that carries no value.
 */
public interface MemberRepository {
    Single<List<Member>> searchMembers(String keyword, int page, int pageSize, DorvitroService service);
    Single<List<Member>> getMembersByIds(List<String> memberIds);
    Single<Member> getMember(String memberId);
    Completable updateMember(Member member);
    Single<Vacation> getVacation(String memberId);
    Completable updateVacation(String memberId, Vacation vacation);
    Completable updateMemberRole(String memberId, String memberRole);
}
