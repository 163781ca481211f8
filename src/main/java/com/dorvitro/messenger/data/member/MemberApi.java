package com.dorvitro.messenger.data.member;

import com.dorvitro.messenger.entity.Member;

import io.reactivex.Single;

import java.util.AbstractMap;
import java.util.List;
import java.util.Set;

public interface MemberApi {

    // 특정 멤버 정보를 요청한다.
    Single<Set<Member>> fetchMember(Set<String> memberIds);

    // 특정 부서에 속해 있는 멤버 정보를 요청한다.
    Single<AbstractMap.SimpleEntry<Integer, List<Member>>> fetchMemberList(final long departmentId, final int page, final int size, final boolean recursive);

    // 멤버 정보를 전부 요청한다.
    Single<List<Member>> fetchMemberList(int page, int size);

    // API 로 멤버를 검색하여 검색된 멤버를 반환한다.
    Single<List<Member>> searchMember(String name);
}
