/*
 * Refreshes push registration for every stored tenant account whenever this receiver gets a
 * broadcast, ignoring the intent's contents. onReceive reads the tenant map from the account
 * repository, streams its values, and for each item calls updateDeviceToken, which asks
 * PushRegistrar to refresh with that tenant's id, member id, login type and session key. An empty
 * map completes without any refresh call.
 */
package com.dorvitro.messenger.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.push.registration.PushRegistrar;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.functions.Consumer;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

public class DMUpdateReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings({"deprecation", "CheckResult"})
    public void onReceive(final Context context, Intent intent) {
        // The returned Disposable is discarded, which is what the CheckResult suppression covers;
        // an error while reading the map is logged and then turned into completion.
        new RepositoryHolder()
                .getAccountRepository(context)
                .getItems()
                .map(map -> valuesToList(map))
                .flatMapObservable(Observable::fromIterable)
                .flatMapCompletable(multiTenantItem ->
                        updateDeviceToken(context, multiTenantItem))
                .doOnError((Consumer<Throwable>) BaseLog::w)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * The map values are the per-tenant MultiTenantItem objects.
     */
    private static ArrayList<MultiTenantItem> valuesToList(Map<String, MultiTenantItem> map) {
        return new ArrayList<>(map.values());
    }

    private static CompletableSource updateDeviceToken(
            Context context,
            MultiTenantItem multiTenantItem) {
        LoginType loginType = multiTenantItem.getLoginType();
        // If getSession() throws here, the exception escapes the mapper instead of the returned
        // Completable, so the outer doOnError logs it and the whole chain completes.
        String keyValue = multiTenantItem.getSession().getKeyValue();
        // Each refresh logs and completes its own error, so flatMapCompletable does not cancel the
        // refreshes still running for the other tenants.
        return PushRegistrar
                .refreshPushRegistration(context,
                        multiTenantItem.getTenantId(),
                        multiTenantItem.getMemberId(),
                        loginType,
                        keyValue,
                        false)
                .doOnError((Consumer<Throwable>) BaseLog::w)
                .onErrorComplete();
    }
}
