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

import rx.a_2;
import rx.c_2;
import rx.g;

public class MemberRemoteDataSourceImpl implements MemberRemoteDataSource {

    private final MemberApi memberApi;

    public MemberRemoteDataSourceImpl(MemberApi memberApi) {
        this.memberApi = memberApi;
    }

    @Override
    public g<List<Member>> search(String queryString, int page, int size, DorvitroService service) {
        RequestMemberSearch.RequestMemberSearchBuilder builder = RequestMemberSearch.builder()
                .all(queryString)
                .page(page)
                .size(size);

        // At most one flag is set. Any other service, including null, sets none. Calling equals on
        // the constant keeps a null service from throwing.
        if (DorvitroService.MESSENGER.equals(service)) {
            builder.useMessenger(true);
        } else if (DorvitroService.PROJECT.equals(service)) {
            builder.usePost(true);
        } else if (DorvitroService.WIKI.equals(service)) {
            builder.useWiki(true);
        }

        RequestMemberSearch request = builder.build();

        // Only items of type MEMBER that carry a member are mapped. They are mapped without
        // reference maps, so search results never carry additional departments.
        return memberApi
                .search(request)
                .f(Payload::getResult)
                .f(Results::getContents)
                .UY()
                .c(c_2::j)
                .b(item -> item.getType() != null && item.getType().equals(ResponseMemberSearch.Type.MEMBER))
                .b(item -> item.getMember() != null)
                .d(ResponseMemberSearch::getMember)
                .d(MemberMapper::map)
                .UW()
                .UT();
    }

    @Override
    public g<List<Member>> fetch(List<String> memberIds) {
        // Department and position references come from the same response as the contents, so each
        // member can resolve its additional departments. The references are looked up again for
        // every member.
        return memberApi
                .fetch(new RequestMemberFetch(memberIds))
                .f(Payload::getResult)
                .e(results -> c_2.j(results.contents)
                        .d(it -> MemberMapper.map(it,
                                results.getParsedReferences(MemberMapper.REF_DEPARTMENT_MAP, MemberDepartment.class),
                                results.getParsedReferences(MemberMapper.REF_POSITION_MAP, MemberPosition.class)
                        ))
                )
                .UW()
                .UT();
    }

    @Override
    public g<Member> getMember(String memberId) {
        return memberApi
                .getMember(memberId)
                .f(Payload::getResult)
                .f(result -> MemberMapper.map(result.getContent(),
                        result.getParsedReferences(MemberMapper.REF_DEPARTMENT_MAP, MemberDepartment.class),
                        result.getParsedReferences(MemberMapper.REF_POSITION_MAP, MemberPosition.class)
                ));
    }

    @Override
    public a_2 updateOfficeHour(String officeBegin, String officeEnd) {
        // Builds the request from office hours alone. RequestMember decides what the other fields
        // carry.
        return memberApi.updateMember(new RequestMember(new Member.OfficeHours(officeBegin, officeEnd)));
    }

    @Override
    public a_2 updateMember(Member member) {
        return memberApi.updateMember(new RequestMember(member));
    }

    @Override
    public a_2 updateVacation(String vacationStartDate, Vacation vacation) {
        return memberApi.updateVacation(vacationStartDate, new RequestVacation(vacation));
    }

    @Override
    public g<Vacation> getVacation(String memberId) {
        return memberApi
                .getVacation(memberId)
                .f(Payload::getResult)
                .f(Result::getContent)
                .f(ResponseVacation::getValue);
    }
}
