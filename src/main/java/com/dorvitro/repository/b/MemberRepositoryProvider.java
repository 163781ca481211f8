/*
 * Hands out one MemberRepositoryImpl2 per remote data source, each with its own
 * InMemoryMemberStore. Callers passing an equal source (by equals and hashCode) therefore share
 * one repository and its cache.
 */
package com.dorvitro.repository.b;

import com.dorvitro.account.MemberRepository;
import com.dorvitro.api.MemberRemoteDataSource;

import java.util.HashMap;
import java.util.Map;

public class MemberRepositoryProvider {

    private final Map<MemberRemoteDataSource, MemberRepository> memberRepositoryMap =
            new HashMap<>();

    public MemberRepository getRepository(MemberRemoteDataSource memberRemoteDataSource) {
        synchronized (memberRepositoryMap) {
            if (memberRepositoryMap.get(memberRemoteDataSource) == null) {
                memberRepositoryMap.put(memberRemoteDataSource, new MemberRepositoryImpl2(memberRemoteDataSource, new InMemoryMemberStore()));
            }
        }
        return memberRepositoryMap.get(memberRemoteDataSource);
    }
}
