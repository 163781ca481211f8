/*
 * Refreshes the member information for one channel as a fire-and-forget job on the io scheduler.
 * It finds the account for the tenant, fetches the channel through that account's repository, and
 * then fetches every member of that channel. An unknown tenant makes the filter complete empty, so
 * nothing is fetched. Errors are logged and swallowed, and the subscription is not kept, so the
 * caller can neither wait for it nor cancel it.
 */
package com.dorvitro.messenger.data.channel;

import android.content.Context;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;

/**
 * 채널을 조회하여 채널 멤버 정보를 동기화합니다.
 */
public class ChannelSynchronizer {
    public void sync(final String tenantId, final String channelId, Context appContext) {
        new RepositoryHolder().getAccountRepository(appContext).getAccountMap()
                .subscribeOn(Schedulers.io())
                .filter(accounts -> accounts.containsKey(tenantId))
                .map(accounts -> accounts.get(tenantId))
                .flatMapCompletable(item -> DataComponent.getChannelRepository(item).fetchChannel(channelId).flatMapCompletable(channel -> syncUnknownMembers(channel, item)))
                .doOnError((Consumer<Throwable>) BaseLog::w)
                .onErrorComplete()
                .subscribe()
        ;
    }

    private Completable syncUnknownMembers(Channel channel, MultiTenantItem item) {
        // The HashSet drops duplicate member ids before the fetch, and the fetched members are
        // discarded because only completion matters.
        return DataComponent.getMessengerMemberRepository(item).fetchMember(new HashSet<>(channel.getMembers())).ignoreElement();
    }
}
