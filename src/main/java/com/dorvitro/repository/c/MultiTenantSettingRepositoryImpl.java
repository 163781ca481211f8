/*
 * Combines a remote source for tenant lookup with two local stores: system accounts through
 * TenantStorage, and the selected-tenant list through MultiTenantStore. Account additions and
 * removals publish a copy of the item on PublishSubjects, and only the removal stream is exposed,
 * through observeItems. The constructor runs the migration at once, so items in the legacy
 * preference store become accounts before any other call.
 */
package com.dorvitro.repository.c;

import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.api.MultiTenantSettingRemoteDataSource;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;
import com.pridalio.android.toastappbase.log.BaseLog;

import hu.akarnokd.rxjava.interop.RxJavaInterop;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.Map;

public class MultiTenantSettingRepositoryImpl implements MultiTenantRepository {

    private TenantStorage accountStorage;
    private MultiTenantSettingRemoteDataSource remoteDataSource;
    private MultiTenantStore managedStore;
    private final PublishSubject<MultiTenantItem> addedItemsSubject;
    private final PublishSubject<MultiTenantItem> removedItemsSubject;

    public MultiTenantSettingRepositoryImpl(MultiTenantSettingRemoteDataSource multiTenantSettingRemoteDataSource, TenantStorage accountStorage, MultiTenantStore managedTenantStore) {
        this.remoteDataSource = multiTenantSettingRemoteDataSource;
        this.accountStorage = accountStorage;
        this.managedStore = managedTenantStore;
        // PublishSubjects keep no history, so additions emitted by the migration in the
        // constructor reach no subscriber.
        this.addedItemsSubject = PublishSubject.create();
        this.removedItemsSubject = PublishSubject.create();
        migrateLegacyItems();
    }
    
    @Override
    public Single<Tenant> getTenantBySession(Session session, String companyHost) {
        return RxJavaInterop.toV2Single(remoteDataSource.fetchTenant(session, companyHost));
    }

    @Override
    public void setItemSelection(MultiTenantItem item, boolean overwrite) {
        if (accountStorage.addAccount(item, overwrite)) {
            addedItemsSubject.onNext(new MultiTenantItem(item));
        }
    }

    @Override
    public void addItem(MultiTenantItem item) {
        accountStorage.updateAccount(item);
    }

    @Override
    public Single<Map<String, MultiTenantItem>> getItems() {
        // The accounts are read when getItems is called, not when the Single is subscribed.
        return Single.just(accountStorage.getAllAccountItems());
    }

    @Override
    public Single<Boolean> deleteItem(MultiTenantItem item) {
        boolean removedSuccess = accountStorage.removeAccount(item);
        if (removedSuccess) {
            removedItemsSubject.onNext(new MultiTenantItem(item));
        }
        return Single.just(removedSuccess);
    }

    @Override
    public Observable<MultiTenantItem> observeItems() {
        return removedItemsSubject.hide();
    }

    /**
     * Delegates to MultiTenantStore.addItem, so the item is stored as a side effect, and the
     * result is true when it was not stored before.
     */
    @Override
    public boolean containsItem(MultiTenantItem item) {
        return managedStore.addItem(item);
    }

    @Override
    public Single<Map<String, MultiTenantItem>> getSelectedItems() {
        return Single.just(managedStore.getItems());
    }

    @Override
    public void removeItem(MultiTenantItem item) {
        managedStore.removeItem(item);
    }

    /**
     * Moves the legacy preference items into the system accounts.
     */
    private void migrateLegacyItems() {
        // getLegacyItems parses the preferences on every call, so this check and both log lines
        // each reread the store.
        if (accountStorage.getLegacyItems() == null || accountStorage.getLegacyItems().size()<1) {
            return;
        }
        
        BaseLog.d("before migrate : "+ accountStorage.getLegacyItems().size() + " "+accountStorage.getAllAccountItems().size() + " ");
        final Map<String, MultiTenantItem> items = accountStorage.getLegacyItems();
        for(String tenantId : items.keySet()) {
            MultiTenantItem item = items.get(tenantId);
            setItemSelection(item, false);
            accountStorage.removeLegacyItem(item);
        }
        BaseLog.d("after migrate "+ accountStorage.getLegacyItems().size() + " "+accountStorage.getAllAccountItems().size());
    }
}
