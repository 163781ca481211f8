/*
 * Pairs a member id with that member's status.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.MemberStatus;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class MemberStatusEntry {
    public String memberId;
    public MemberStatus memberStatus;
}
