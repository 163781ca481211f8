/*
 * Serves member data from a remote source, converting its RxJava 1 results to RxJava 2 through
 * RxJavaInterop, and writes fetched members into a MemberStore. Search and id lookups always call
 * the remote and cache what comes back. getMember reads the store first and calls the remote only
 * on a miss. The update and vacation calls pass straight through without touching the store.
 */
package com.dorvitro.repository.b;

import com.dorvitro.account.MemberRepository;
import com.dorvitro.api.MemberRemoteDataSource;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.Vacation;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public class MemberRepositoryImpl2 implements MemberRepository {

    private final MemberRemoteDataSource remoteDataSource;
    private final MemberStore memberStore;

    public MemberRepositoryImpl2(MemberRemoteDataSource remoteDataSource, MemberStore memberStore) {
        this.remoteDataSource = remoteDataSource;
        this.memberStore = memberStore;
    }

    @Override
    public Single<List<Member>> searchMembers(String keyword, int page, int size, DorvitroService service) {
        // doOnSuccess saves the list before the subscriber receives it, so a later getMember for
        // any returned id is answered from the store.
        return RxJavaInterop.toV2Single(remoteDataSource.search(keyword, page, size, service))
                .doOnSuccess(memberStore::saveMembers);
    }

    @Override
    public Single<List<Member>> getMembersByIds(List<String> memberIds) {
        return RxJavaInterop.toV2Single(remoteDataSource.fetch(memberIds))
                .doOnSuccess(memberStore::saveMembers);
    }

    @Override
    public Single<Member> getMember(final String memberId) {
        final List<Member> members =
                memberStore.getMembersByIds(Collections.singletonList(memberId));
        // The store is read when getMember is called, not when the Single is subscribed. With one
        // requested id the in-memory store returns zero or one member, so exactly one means a
        // cache hit and anything else falls through to the remote.
        if (members.size() == 1) {
            return Single.just(members.get(0));
        } else {
            return RxJavaInterop.toV2Single(remoteDataSource.getMember(memberId))
                    .doOnSuccess(this::cacheMember);
        }
    }

    /**
     * Wraps one member in a list so it goes through the same saveMembers path as batch results.
     */
    private void cacheMember(Member member) {
        memberStore.saveMembers(Collections.singletonList(member));
    }

    /**
     * Sends the office hours (begin, end) of the member (MemberRemoteDataSource.updateOfficeHour).
     */
    @Override
    public Completable updateMemberRole(String tenantId, String officeHour) {
        return RxJavaInterop.toV2Completable(remoteDataSource.updateOfficeHour(tenantId, officeHour));
    }

    @Override
    public Completable updateVacation(String tenantId, Vacation vacation) {
        return RxJavaInterop.toV2Completable(remoteDataSource.updateVacation(tenantId, vacation));

    }

    @Override
    public Completable updateMember(Member member) {
        return RxJavaInterop.toV2Completable(remoteDataSource.updateMember(member));
    }

    @Override
    public Single<Vacation> getVacation(String tenantId) {
        return RxJavaInterop.toV2Single(remoteDataSource.getVacation(tenantId));
    }
}
