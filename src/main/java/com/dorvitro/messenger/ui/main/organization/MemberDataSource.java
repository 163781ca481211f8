/*
 * Loads members for a Paging list with one blocking repository call per page, covering the whole
 * tenant or one department as set by MemberDataSourceFactory. loadInitial asks for page 0 and
 * loadAfter for the page in its key, and each passes on the next page number only when the page
 * came back full. Errors are logged and turned into an empty page, so the list stops there instead
 * of failing.
 */
package com.dorvitro.messenger.ui.main.organization;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

/**
 * Members page by page (keys are page numbers from 0): every member of the tenant, or the members
 * of one department. A page shorter than asked for is the last one. A failed page ends the list
 * there.
 */
public class MemberDataSource extends PageKeyedDataSource<Integer, Member> {

    private final MemberRepository memberRepository;
    private final boolean byDepartment;
    private final long departmentId;
    private final boolean includeSubDepartments;

    private MemberDataSource(MemberRepository memberRepository, boolean byDepartment, long departmentId, boolean includeSubDepartments) {
        this.memberRepository = memberRepository;
        this.byDepartment = byDepartment;
        this.departmentId = departmentId;
        this.includeSubDepartments = includeSubDepartments;
    }

    /**
     * Blocks the calling thread, since the Paging library runs these loads off the main thread.
     * The department call's result holds the member list as its value, which map takes out.
     */
    private List<Member> fetchPage(int page, int size) {
        Single<List<Member>> members = byDepartment
                ? memberRepository.fetchMemberList(departmentId, page, size, includeSubDepartments).map(entry -> entry.getValue())
                : memberRepository.fetchMemberList(page, size);
        try {
            return members.blockingGet();
        } catch (RuntimeException e) {
            BaseLog.w(e);
            return Collections.emptyList();
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Member> callback) {
        List<Member> members = fetchPage(0, params.requestedLoadSize);
        // The previous key is null because loading always starts at page 0, so no earlier page is
        // ever requested. Example: 60 asked and 60 returned gives next key 1, while 42 returned
        // gives null and ends the list.
        callback.onResult(members, null, members.size() < params.requestedLoadSize ? null : 1);
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Member> callback) {
        // Loading starts at page 0, so there is nothing before it.
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Member> callback) {
        List<Member> members = fetchPage(params.key, params.requestedLoadSize);
        // Later pages follow the same rule: key 3 with 20 asked and 20 returned gives key 4, and
        // fewer gives null.
        callback.onResult(members, members.size() < params.requestedLoadSize ? null : params.key + 1);
    }

    public static class MemberDataSourceFactory extends DataSource.Factory<Integer, Member> {
        private final MemberRepository memberRepository;
        private final boolean byDepartment;
        private final long departmentId;
        private final boolean includeSubDepartments;

        /**
         * byDepartment false lists every member, and departmentId is not used.
         */
        public MemberDataSourceFactory(MemberRepository memberRepository, boolean byDepartment, long departmentId, boolean includeSubDepartments) {
            this.memberRepository = memberRepository;
            this.byDepartment = byDepartment;
            this.departmentId = departmentId;
            this.includeSubDepartments = includeSubDepartments;
        }

        @NonNull
        @Override
        public DataSource<Integer, Member> create() {
            // Each invalidation gets a fresh source with the same department settings.
            return new MemberDataSource(memberRepository, byDepartment, departmentId, includeSubDepartments);
        }
    }
}
