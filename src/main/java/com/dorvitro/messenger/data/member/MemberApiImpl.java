/*
 * Fetches member data from two remote sources and turns it into messenger Member objects. Lookups
 * by id and searches by name go through the account-side MemberRepository, and each result is
 * converted with MemberMapper. Department pages and pages of all members come from
 * DorvitroService. Every call is retried and subscribed on the RxJava io scheduler. For department
 * pages, the response's untyped reference data is rebuilt into typed department and position maps,
 * and each member then gets the department and position names that belong to the requested
 * department.
 */
package com.dorvitro.messenger.data.member;

import com.dorvitro.account.MemberRepository;
import com.dorvitro.messenger.data.api.DorvitroService;
import com.dorvitro.messenger.data.api.response.DMListResponse;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberDepartment;
import com.dorvitro.messenger.entity.MemberPosition;
import com.dorvitro.messenger.mapper.MemberMapper;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberApiImpl implements MemberApi {

    /**
     * Passed to retry(), which resubscribes after an error up to this many times, so a source that
     * keeps failing is tried 4 times in all before the error reaches the caller.
     */
    private static final int RETRY_COUNT = 3;

    private final MemberRepository dorvitroMemberRepository;
    /**
     * Used only by getReferenceMap, to turn untyped reference values into model objects.
     */
    private Gson gson = new Gson();
    private final DorvitroService dorvitroService;

    public MemberApiImpl(MemberRepository dorvitroMemberRepository, DorvitroService dorvitroService) {
        this.dorvitroMemberRepository = dorvitroMemberRepository;
        this.dorvitroService = dorvitroService;
    }

    @Override
    public Single<Set<Member>> fetchMember(Set<String> memberIds) {
        // The id set is copied into a list for the repository call. The returned members are
        // streamed one by one through MemberMapper and collected back into a HashSet, so an empty
        // id set gives an empty set.
        return dorvitroMemberRepository
                .getMembersByIds(new ArrayList<>(memberIds))
                .retry(RETRY_COUNT)
                .subscribeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .map(MemberMapper::convertMember)
                .toList()
                .map(HashSet::new);
    }

    @Override
    public Single<AbstractMap.SimpleEntry<Integer, List<Member>>> fetchMemberList(final long departmentId,
                                                                                  final int page,
                                                                                  final int size,
                                                                                  final boolean recursive) {
        // Each page's members are rewritten by convertToMember for departmentId, and the
        // response's total count travels as the entry key, so callers can page through the
        // results.
        return dorvitroService
                .fetchMemberList(departmentId, page, size, recursive)
                .retry(RETRY_COUNT)
                .subscribeOn(Schedulers.io())
                .map(memberList -> convertToMember(memberList, departmentId));
    }

    @Override
    public Single<List<Member>> fetchMemberList(int page, int size) {
        // Unlike the department variant, the contents are returned as they are, with no department
        // or position rewriting, and the total count is dropped.
        return dorvitroService.fetchMemberList(page, size)
                .retry(RETRY_COUNT)
                .subscribeOn(Schedulers.io())
                .map(response -> response.getResult().getContents());
    }

    @Override
    public Single<List<Member>> searchMember(String name) {
        // Searching always asks for one fixed window, with 0 and 50 as the paging arguments, for
        // the MESSENGER service. More than 50 matches are never returned.
        return dorvitroMemberRepository.searchMembers(name, 0, 50, com.dorvitro.entity.DorvitroService.MESSENGER)
                .retry(RETRY_COUNT)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .flatMap(Observable::fromIterable)
                .map(MemberMapper::convertMember)
                .toList();
    }

    /**
     * Both lookup maps are built once per response and then shared by every member. The converted
     * list has the same length and order as the contents.
     */
    private AbstractMap.SimpleEntry<Integer, List<Member>> convertToMember(DMListResponse<Member> memberList, long departmentId) {
        //Convert JSON,Convert JSON String to Map<Long, MemberDepartment>
        Map<Long, MemberDepartment> departmentMap = getReferenceMap(
                memberList.getResult().getReferences(),
                "departmentMap",
                MemberDepartment.class);

        // A reference key that is absent gives an empty map, so members simply keep the department
        // and position they arrived with.
        Map<Long, MemberPosition> positionMap = getReferenceMap(
                memberList.getResult().getReferences(),
                "positionMap",
                MemberPosition.class);

        List<Member> rawMemberList = memberList.getResult().getContents();
        List<Member> convertedMemberList = new ArrayList<>();
        for (Member member : rawMemberList) {
            Member convertedMember = convertToSelectedDepartmentMember(
                    member,
                    departmentId,
                    departmentMap,
                    positionMap
            );
            convertedMemberList.add(convertedMember);
        }
        return new AbstractMap.SimpleEntry<>(memberList.getResult().getTotalCount(), convertedMemberList);
    }

    /**
     * Mutates and returns the same Member. Only membership entries whose department id equals
     * departmentId are applied, and if several entries match, the last one wins. For example, with
     * entries (department 5, position 0) and (department 7, position 2), departmentId 5, and no
     * position 0 in positionMap, the department name comes from departmentMap[5] and the position
     * becomes "". A non-zero position id that is not in positionMap leaves the position unchanged.
     */
    private Member convertToSelectedDepartmentMember(Member member,
                                                     long departmentId,
                                                     Map<Long, MemberDepartment> departmentMap,
                                                     Map<Long, MemberPosition> positionMap
    ) {
        if (member.getAdditional() != null && !CollectionUtils.isEmpty(member.getAdditional().getDepartmentMemberList())) {
            for (Member.DepartmentMember departmentMemberItem : member.getAdditional().getDepartmentMemberList()) {
                if (departmentMemberItem.getDepartmentId() == departmentId) {
                    if (departmentMap.get(departmentMemberItem.getDepartmentId()) != null) {
                        member.setDepartment(departmentMap.get(departmentMemberItem.getDepartmentId()).getName());
                    }

                    if (positionMap.get(departmentMemberItem.getPositionId()) != null) {
                        member.setPosition(positionMap.get(departmentMemberItem.getPositionId()).getName());
                    } else {
                        if (departmentMemberItem.getPositionId() == 0) {
                            member.setPosition("");
                        }
                    }
                }
            }
        }
        return member;
    }


    /**
     * Gson reads untyped JSON objects as plain maps, so each value is serialized back to JSON and
     * parsed again as modelClass. Values that parse to null are skipped. A missing key returns an
     * immutable empty map, which callers only read.
     */
    private <T> Map<Long, T> getReferenceMap(Map<String, Map<Long, Object>> references, String name, Class<T> modelClass) {
        Map<Long, Object> originalMap = references.get(name);
        if (originalMap == null) {
            return Collections.emptyMap();
        }

        Map<Long, T> convertedMap = new HashMap<>();
        for (Map.Entry<Long, Object> entry : originalMap.entrySet()) {
            String objectJsonString = gson.toJson(entry.getValue());
            T object = gson.fromJson(objectJsonString, modelClass);
            if (object != null) {
                convertedMap.put(entry.getKey(), object);
            }
        }
        return convertedMap;
    }
}
