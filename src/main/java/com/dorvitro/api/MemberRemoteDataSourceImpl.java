/*
 * Implements MemberRemoteDataSource on top of MemberApi. Each read unwraps Payload, then Result or
 * Results, and maps every ResponseMember through MemberMapper. search uses the one-argument
 * mapper, so its members carry no additional departments. fetch and getMember pass the department
 * and position references parsed from their response. Writes wrap their arguments in request
 * bodies and return the API's Completable directly.
 */
package com.dorvitro.api;

import com.dorvitro.api.request.RequestMember;
import com.dorvitro.api.request.RequestMemberFetch;
import com.dorvitro.api.request.RequestMemberSearch;
import com.dorvitro.api.request.RequestVacation;
import com.dorvitro.api.response.ResponseMemberSearch;
import com.dorvitro.api.response.ResponseVacation;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;

import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Single;

public class MemberRemoteDataSourceImpl implements MemberRemoteDataSource {

    private final MemberApi memberApi;

    public MemberRemoteDataSourceImpl(MemberApi memberApi) {
        this.memberApi = memberApi;
    }

    @Override
    public Single<List<Member>> search(String queryString, int page, int size, DorvitroService service) {
        // The query string goes into the "all" field, and page and size are sent unchanged.
        RequestMemberSearch.RequestMemberSearchBuilder builder = RequestMemberSearch.builder()
                .all(queryString)
                .page(page)
                .size(size);

        // At most one service flag is set. Any other service, or null, sends none, since equals is
        // called on the constant.
        if (DorvitroService.MESSENGER.equals(service)) {
            builder.useMessenger(true);
        } else if (DorvitroService.PROJECT.equals(service)) {
            builder.usePost(true);
        } else if (DorvitroService.WIKI.equals(service)) {
            builder.useWiki(true);
        }

        RequestMemberSearch request = builder.build();

        // Flattens the contents and keeps only items typed MEMBER that carry a member, then
        // collects them back into one list. For example, three entries where one has another type
        // and one has no member give a list of one. Empty contents give an empty list.
        return memberApi
                .search(request)
                .map(Payload::getResult)
                .map(Results::getContents)
                .toObservable()
                .flatMap(Observable::from)
                .filter(item -> item.getType() != null && item.getType().equals(ResponseMemberSearch.Type.MEMBER))
                .filter(item -> item.getMember() != null)
                .map(ResponseMemberSearch::getMember)
                .map(MemberMapper::map)
                .toList()
                .toSingle();
    }

    @Override
    public Single<List<Member>> fetch(List<String> memberIds) {
        // Each member in the list is mapped with the same response's references.
        // getParsedReferences is called again for every member.
        return memberApi
                .fetch(new RequestMemberFetch(memberIds))
                .map(Payload::getResult)
                .flatMapObservable(results -> Observable.from(results.contents)
                        .map(it -> MemberMapper.map(it,
                                results.getParsedReferences(MemberMapper.REF_DEPARTMENT_MAP, MemberDepartment.class),
                                results.getParsedReferences(MemberMapper.REF_POSITION_MAP, MemberPosition.class)
                        ))
                )
                .toList()
                .toSingle();
    }

    @Override
    public Single<Member> getMember(String memberId) {
        // A single member is mapped with the references that came in its own response.
        return memberApi
                .getMember(memberId)
                .map(Payload::getResult)
                .map(result -> MemberMapper.map(result.getContent(),
                        result.getParsedReferences(MemberMapper.REF_DEPARTMENT_MAP, MemberDepartment.class),
                        result.getParsedReferences(MemberMapper.REF_POSITION_MAP, MemberPosition.class)
                ));
    }

    @Override
    public Completable updateOfficeHour(String officeBegin, String officeEnd) {
        // The request body carries only the new office hours.
        return memberApi.updateMember(new RequestMember(new Member.OfficeHours(officeBegin, officeEnd)));
    }

    @Override
    public Completable updateMember(Member member) {
        return memberApi.updateMember(new RequestMember(member));
    }

    @Override
    public Completable updateVacation(String vacationStartDate, Vacation vacation) {
        return memberApi.updateVacation(vacationStartDate, new RequestVacation(vacation));
    }

    @Override
    public Single<Vacation> getVacation(String memberId) {
        // Unwraps the envelope down to the vacation value.
        return memberApi
                .getVacation(memberId)
                .map(Payload::getResult)
                .map(Result::getContent)
                .map(ResponseVacation::getValue);
    }
}
