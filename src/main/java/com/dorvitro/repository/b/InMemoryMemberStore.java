/*
 * Holds members in memory in a map keyed by member id; every read and write locks on that map, so
 * calls from different threads are applied one at a time.
 */
package com.dorvitro.repository.b;

import com.dorvitro.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryMemberStore implements MemberStore {
    private final Map<String, Member> memberMap = new HashMap<>();

    @Override
    public void saveMembers(List<Member> members) {
        synchronized (memberMap) {
            for (Member member : members) {
                // Null members and members without an id are skipped, and a repeated id overwrites
                // the earlier entry.
                if (member == null || member.getId() == null) {
                    continue;
                }
                memberMap.put(member.getId(), member);
            }
        }
    }

    @Override
    public List<Member> getMembersByIds(List<String> memberIds) {
        List<Member> members = new ArrayList<>();
        synchronized (memberMap) {
            // The result keeps the order of the requested ids and leaves out unknown ones, so it
            // can be shorter than the input.
            for (String id : memberIds) {
                Member member = memberMap.get(id);
                if (member != null) {
                    members.add(member);
                }
            }
        }
        return members;
    }
}
