/*
 * Contract for remote member operations as RxJava 1 types. Reads return Single results: a search
 * page, members by id, one member, or a vacation. Updates to office hours, the whole member, or a
 * vacation return Completable.
 */
package com.dorvitro.api;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;

import java.util.List;

import rx.Completable;
import rx.Single;

public interface MemberRemoteDataSource {

    /**
     * page and size select the slice of results; service narrows the search to that service's
     * scope.
     */
    Single<List<Member>> search(String keyword, int page, int size, DorvitroService service);

    Single<List<Member>> fetch(List<String> memberIds);

    Single<Member> getMember(String memberId);

    Completable updateOfficeHour(String begin, String end);

    Completable updateMember(Member member);

    Completable updateVacation(String memberId, Vacation vacation);

    Single<Vacation> getVacation(String memberId);

}
