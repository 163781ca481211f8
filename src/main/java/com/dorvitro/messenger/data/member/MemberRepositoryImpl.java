/*
 * Caches members in memory in front of MemberDatabase and MemberApi. memberMap, keyed by id, is
 * what every synchronous lookup reads. API fetches fill both the cache and the database, while
 * database reads fill only the cache. Presence status lives only on cached Member objects and is
 * carried over whenever a cached member is replaced. Profile and status changes go out through a
 * PublishSubject, which delivers only to subscribers present at the time. Most failures end in an
 * empty result instead of an error.
 */
package com.dorvitro.messenger.data.member;

import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.MemberEventType;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberRepositoryImpl implements MemberRepository {

    private final MemberDatabase database;
    private final MemberApi memberApi;

    /**
     * Written from Rx callbacks that may run on other threads. ConcurrentHashMap rejects null
     * keys, so lookups by a null id throw unless the method guards against it.
     */
    private final Map<String, Member> memberMap = new ConcurrentHashMap<>();
    /**
     * Maps a member id to that member's direct channel id. A later addDirectChannelMember for the
     * same member overwrites the earlier channel.
     */
    private final Map<String, String> directChannelMemberMap = new ConcurrentHashMap<>();
    private final PublishSubject<MemberEvent> memberEventPublisher = PublishSubject.create();

    public MemberRepositoryImpl(MemberDatabase database, MemberApi memberApi) {
        this.database = database;
        this.memberApi = memberApi;
    }

    @Override
    public Observable<MemberEvent> getMemberEvent() {
        return memberEventPublisher.hide();
    }

    @Override
    public void updateMember(Member member) {
        // A member with no id is ignored. An incoming UNKNOWN status is replaced by the cached
        // status, so a profile refresh keeps the member's presence. ProfileUpdated is emitted on
        // every call, even when nothing changed.
        if (member == null || member.getId() == null) {
            return;
        }

        String memberId = member.getId();
        Member old = memberMap.get(memberId);
        if (member.getStatus() == MemberStatus.UNKNOWN && old != null) {
            member.setStatus(old.getStatus());
        }
        memberMap.put(memberId, member);
        memberEventPublisher.onNext(new MemberEvent(member, MemberEventType.ProfileUpdated));
    }

    @Override
    public void addDirectChannelMember(String memberId, String channelId) {
        if (memberId == null || channelId == null) {
            return;
        }

        directChannelMemberMap.put(memberId, channelId);
    }

    @Override
    public Member getMember(String memberId) {
        if (memberId == null) {
            return null;
        }

        return memberMap.get(memberId);
    }

    @Override
    public Set<Member> getMember(Collection<String> memberId) {
        // Ids not in the cache are silently left out, so the result can be smaller than the input.
        if (memberId == null || memberId.isEmpty()) {
            return new HashSet<>();
        }

        Set<Member> members = new HashSet<>();
        for (String id : memberId) {
            Member member = memberMap.get(id);
            if (member != null) {
                members.add(member);
            }
        }

        return members;
    }

    @Override
    public Single<Set<Member>> getMember(Set<String> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return Single.just(new HashSet<>());
        }

        // Database errors resolve to an empty set, not an error. Ids that are not stored are
        // simply absent from the result.
        return Single.create(emitter -> database.select(memberIds).subscribe(
                members -> {
                    addMembersToCache(members);
                    emitter.onSuccess(members);
                }, error -> emitter.onSuccess(new HashSet<>()))
        );
    }

    @Override
    public Single<Set<Member>> fetchMember(Set<String> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return Single.just(new HashSet<>());
        }
        //API로 조회 후 캐쉬, 로컬DB에 저장후 응답
        return Single.create(emitter -> emitter.setDisposable(memberApi.fetchMember(memberIds).subscribe(
                members -> {
                    addMembersToCache(members);
                    // database.addAll only queues the write, so the response can reach the
                    // subscriber before the members are on disk.
                    database.addAll(members);
                    emitter.onSuccess(members);
                }, error -> {
                    // Only DMException is passed on to the caller; any other failure becomes an
                    // empty set.
                    if (error instanceof DMException) {
                        emitter.onError(error);
                    } else {
                        emitter.onSuccess(new HashSet<>());
                    }
                }))
        );
    }

    @Override
    public Single<AbstractMap.SimpleEntry<Integer, List<Member>>> fetchMemberList(final long departmentId,
                                                                                  final int page,
                                                                                  final int size,
                                                                                  final boolean recursive) {
        // The API call already retries internally, and this retry(3) resubscribes the whole chain,
        // so a persistent failure can take up to 4 × 4 = 16 attempts before the fallback. The
        // fallback is a total of 0 with an empty list, which also passes through doOnSuccess.
        return memberApi.fetchMemberList(departmentId, page, size, recursive)
                .retry(3).onErrorReturnItem(new AbstractMap.SimpleEntry<>(0, new ArrayList<>()))
                .doOnSuccess(memberList -> {
                    addMembersToCache(memberList.getValue());
                    database.addAll(memberList.getValue());
                });
    }

    @Override
    public Single<List<Member>> fetchMemberList(int page, int size) {
        // Same retry layering as the department variant. A final failure yields an empty list,
        // which doOnSuccess then caches and saves as a no-op.
        return memberApi.fetchMemberList(page, size)
                .retry(3)
                .onErrorReturnItem(new ArrayList<>())
                .doOnSuccess(memberList -> {
                    addMembersToCache(memberList);
                    database.addAll(memberList);
                });
    }

    @Override
    public String getDirectChannelId(String memberId) {
        if (memberId == null) {
            return null;
        }

        return directChannelMemberMap.get(memberId);
    }

    @Override
    public Set<String> getUnknownMemberIds(Collection<String> memberIds) {
        // memberIds and every id in it must be non-null, because ConcurrentHashMap.containsKey
        // throws on a null key.
        Set<String> unknownIds = new HashSet<>();
        for (String memberId : memberIds) {
            if (!memberMap.containsKey(memberId)) {
                unknownIds.add(memberId);
            }
        }

        return unknownIds;
    }

    @Override
    public boolean hasMember(Collection<String> memberIds, String name) {
        // This is a case-sensitive substring test on getNameWithNickname, and uncached ids are
        // skipped. An empty name matches any cached member.
        for (String memberId : memberIds) {
            Member member = memberMap.get(memberId);
            if (member != null && member.getNameWithNickname().contains(name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasMember(String memberId) {
        // A null memberId throws here, because this method has no null guard.
        return memberMap.containsKey(memberId);
    }

    @Override
    public void updateStatus(String memberId, MemberStatus status) {
        // Only cached members can change status, and StatusChanged is emitted only when the status
        // actually differs. A null memberId throws.
        Member member = memberMap.get(memberId);
        if (member != null && member.getStatus() != status) {
            member.setStatus(status);
            memberEventPublisher.onNext(new MemberEvent(member, MemberEventType.StatusChanged));
        }
    }

    @Override
    public MemberStatus getMemberStatus(String memberId) {
        // Both a null id and an uncached member report OFFLINE.
        if (memberId != null) {
            if (memberMap.get(memberId) != null) {
                return memberMap.get(memberId).getStatus();
            }
        }

        return MemberStatus.OFFLINE;
    }

    @Override
    public Single<List<Member>> searchMember(String name) {
        // Search errors become an empty list. Results are cached but not written to the database.
        return memberApi.searchMember(name).onErrorReturnItem(new ArrayList<Member>()).doOnSuccess(this::addMembersToCache);
    }


    /**
     * Skips null members and members with no id. When a member is already cached, the cached
     * status always replaces the incoming one; for example, a cached OFFLINE member fetched again
     * as UNKNOWN stays OFFLINE. Unlike updateMember, no event is emitted.
     */
    private void addMembersToCache(Collection<Member> members) {
        for (Member member : members) {
            if (member == null || member.getId() == null) {
                continue;
            }

            Member temp = memberMap.get(member.getId());

            if (temp != null) {
                member.setStatus(temp.getStatus());
            }
            memberMap.put(member.getId(), member);
        }
    }
}
