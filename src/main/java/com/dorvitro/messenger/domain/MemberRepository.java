package com.dorvitro.messenger.domain;

import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;

import io.reactivex.q;
import io.reactivex.z;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Member lookups, some returning values directly and some through z or q.
 */
public interface MemberRepository {

  boolean hasMember(String memberId);

  boolean hasMember(
      Collection<String> memberIds, String memberId);

  Member getMember(String memberId);

  /**
   * A Set argument selects this overload over the Collection one, because Set is the more specific
   * type. The result is then z<Set<Member>>, not Set<Member>.
   */
  z<Set<Member>> getMember(Set<String> memberIds);

  Set<Member> getMember(Collection<String> memberIds);

  Set<String> getUnknownMemberIds(Collection<String> memberIds);

  MemberStatus getMemberStatus(String memberId);

  void addDirectChannelMember(String channelId, String userId);

  void updateMember(Member member);

  void updateStatus(String memberId, MemberStatus statePeerFromChannelInfo);

  z<List<Member>> searchMember(String keywords);

  q<MemberEvent> getMemberEvent();

  String getDirectChannelId(String memberId);

  /**
   * The result pairs an Integer with a list of members. usage and trashed are passed as plain
   * ints.
   */
  z<AbstractMap.SimpleEntry<Integer, List<Member>>> fetchMemberList(
      long tenantId, int usage, int trashed, boolean isPopulation);

  z<Set<Member>> fetchMember(Set<String> memberIds);

  z<List<Member>> fetchMemberList(int page, int count);
}
