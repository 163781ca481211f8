package com.dorvitro.messenger.ui.main.drawer;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The signed-in tenants as BaseActivity and the drawer see them. Each LiveData below is one thing
 * the screen has to do about them; BaseActivity observes all of them (see the comment on each).
 */
public class TenantViewModel extends ViewModel {

    private final MultiTenantItemManager tenantUseCase;
    private final LoginRepository accountManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** The tenant this screen was built for. */
    private String tenantId;

    /** Relaunch the app (the launcher routes to login or to the account list). */
    private final MutableLiveData<Boolean> mentionState = new MutableLiveData<>();
    /** Sign in again to the emitted tenant (renew its account). */
    private final MutableLiveData<String> searchText = new MutableLiveData<>();
    /** The current login ended while other tenants are stored: start over in a new task. */
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    /** The emitted tenant's notifications are to be cancelled. */
    private final MutableLiveData<String> selectedTenantId = new MutableLiveData<>();
    /** No tenant is stored any more: the login is gone for good. */
    private final MutableLiveData<Boolean> noItemState = new MutableLiveData<>();

    private TenantViewModel(MultiTenantItemManager tenantUseCase, LoginRepository accountManager) {
        this.tenantUseCase = tenantUseCase;
        this.accountManager = accountManager;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public LiveData<Boolean> getMentionState() {
        return mentionState;
    }

    public LiveData<String> getSearchText() {
        return searchText;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public LiveData<String> getSelectedTenantId() {
        return selectedTenantId;
    }

    public LiveData<Boolean> getNoItemState() {
        return noItemState;
    }

    /**
     * Emits true when no stored tenant item holds tenantId any more while its login is active (its
     * account was removed, for example from Android's account settings), false when it is stored.
     */
    public LiveData<Boolean> hasTenant(String tenantId) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        disposables.add(tenantUseCase.getItems()
                .map(items -> findItem(items, tenantId) == null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result::setValue, BaseLog::w));
        return result;
    }

    /**
     * Called once the login of tenantId has ended (logout done). Its notifications are cancelled;
     * unless keepItem is set its stored item is removed. Then the remaining items decide: none left
     * gives noItemState, otherwise emptyState.
     */
    public void checkTenant(boolean keepItem, String tenantId) {
        selectedTenantId.setValue(tenantId);
        disposables.add(tenantUseCase.getItems()
                .doOnSuccess(items -> removeItem(keepItem, items, tenantId))
                .flatMap(items -> tenantUseCase.hasItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsChecked, BaseLog::w));
    }

    private void removeItem(boolean keepItem, List<MultiTenantItem> items, String tenantId) {
        MultiTenantItem item = findItem(items, tenantId);
        if (!keepItem && item != null) {
            tenantUseCase.remove(item);
            tenantUseCase.delete(tenantId).blockingGet();
        }
    }

    private void onItemsChecked(Boolean hasItems) {
        if (hasItems) {
            emptyState.setValue(true);
        } else {
            noItemState.setValue(true);
        }
    }

    /**
     * After an invalid session was signed out: a tenant id (the single stored tenant) is signed in
     * again; an empty one relaunches the app, which lets the user pick an account.
     */
    public void onSearchChanged(String tenantId) {
        if (TextUtils.isEmpty(tenantId)) {
            mentionState.setValue(true);
        } else {
            searchText.setValue(tenantId);
        }
    }

    /**
     * The stored tenants for the drawer, the current one first.
     */
    public LiveData<List<MultiTenantItem>> getTenants() {
        MutableLiveData<List<MultiTenantItem>> result = new MutableLiveData<>();
        disposables.add(tenantUseCase.getItems()
                .flatMapObservable(Observable::fromIterable)
                .sorted((a, b) -> Boolean.compare(!isCurrent(a), !isCurrent(b)))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result::setValue, BaseLog::w));
        return result;
    }

    private boolean isCurrent(MultiTenantItem item) {
        return item.getTenantId() != null && item.getTenantId().equals(accountManager.getTenantId());
    }

    private static MultiTenantItem findItem(List<MultiTenantItem> items, String tenantId) {
        for (MultiTenantItem item : items) {
            if (item.getTenantId() != null && item.getTenantId().equals(tenantId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final MultiTenantItemManager tenantUseCase;
        private final LoginRepository accountManager;

        public Factory(MultiTenantItemManager tenantUseCase, LoginRepository accountManager) {
            this.tenantUseCase = tenantUseCase;
            this.accountManager = accountManager;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TenantViewModel(tenantUseCase, accountManager);
        }
    }
}
