package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Member lookups, some returning values directly and some through Single or Observable.
 */
public interface MemberRepository {

  boolean hasMember(String memberId);

  boolean hasMember(
      Collection<String> memberIds, String memberId);

  Member getMember(String memberId);

  /**
   * A Set argument selects this overload over the Collection one, because Set is the more specific
   * type. The result is then Single<Set<Member>>, not Set<Member>.
   */
  Single<Set<Member>> getMember(Set<String> memberIds);

  Set<Member> getMember(Collection<String> memberIds);

  Set<String> getUnknownMemberIds(Collection<String> memberIds);

  MemberStatus getMemberStatus(String memberId);

  void addDirectChannelMember(String channelId, String userId);

  void updateMember(Member member);

  void updateStatus(String memberId, MemberStatus statePeerFromChannelInfo);

  Single<List<Member>> searchMember(String keywords);

  Observable<MemberEvent> getMemberEvent();

  String getDirectChannelId(String memberId);

  /**
   * The result pairs an Integer with a list of members. usage and trashed are passed as plain
   * ints.
   */
  Single<AbstractMap.SimpleEntry<Integer, List<Member>>> fetchMemberList(
      long tenantId, int usage, int trashed, boolean isPopulation);

  Single<Set<Member>> fetchMember(Set<String> memberIds);

  Single<List<Member>> fetchMemberList(int page, int count);
}
