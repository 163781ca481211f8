package com.dorvitro.api;

import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;

import java.util.List;

import rx.a_2;
import rx.g;

/**
 * Remote member lookups and updates.
 */
public interface MemberRemoteDataSource {

    /**
     * page and size go into the search request unchanged. service decides which single service
     * flag is set.
     */
    g<List<Member>> search(String keyword, int page, int size, DorvitroService service);

    g<List<Member>> fetch(List<String> memberIds);

    g<Member> getMember(String memberId);

    a_2 updateOfficeHour(String begin, String end);

    a_2 updateMember(Member member);

    a_2 updateVacation(String memberId, Vacation vacation);

    g<Vacation> getVacation(String memberId);

}
