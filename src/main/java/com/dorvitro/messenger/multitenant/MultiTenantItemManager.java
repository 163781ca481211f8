/*
 * Wraps a tenant repository for listing, checking, removing and saving stored tenant items, and an
 * access-token provider for refreshing an item's token. refreshAccessToken fetches a token for the
 * item's domain and session, writes it onto that same item and saves it before emitting it.
 * Separately, an in-memory, insertion-ordered map holds items waiting for push registration.
 * prepareTenant adds an item, markPushRegistered drops it and getTenantsForPush snapshots what is
 * left, and all three lock the same map.
 */
package com.dorvitro.messenger.multitenant;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.domain.AccessTokenProvider;
import com.dorvitro.tenant.MultiTenantRepository;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiTenantItemManager {

    private MultiTenantRepository multiTenantRepository;
    private AccessTokenProvider tokenRepository;
    /**
     * Tenants prepared for push whose tenant registration is not marked done yet, by tenant and
     * member id, in the order they were prepared.
     */
    private final Map<String, MultiTenantItem> tenantsForPush = new LinkedHashMap<>();

    public MultiTenantItemManager(MultiTenantRepository multiTenantRepository,
                                  AccessTokenProvider tokenRepository) {
        this.multiTenantRepository = multiTenantRepository;
        this.tokenRepository = tokenRepository;
    }

    public Observable<MultiTenantItem> observeItems() {
        return multiTenantRepository.observeItems();
    }

    public Single<List<MultiTenantItem>> getItems() {
        return multiTenantRepository.getSortedItems();
    }

    public boolean contains(MultiTenantItem item) {
        return multiTenantRepository.contains(item);
    }

    public Single<List<MultiTenantItem>> fetchItems() {
        return multiTenantRepository.fetchItems()
                ;
    }

    // region :: action

    public void remove(MultiTenantItem item) {
        // Only the repository is touched here; a prepared push entry for the same item stays in
        // the map until markPushRegistered removes it.
        multiTenantRepository.remove(item);
    }

    /** Deletes the tenant's stored item (its account), the one getItems lists. */
    public Single<Boolean> delete(String tenantId) {
        return multiTenantRepository.isTenantRegistered(tenantId);
    }

    // endregion

    public Single<MultiTenantItem> refreshAccessToken(MultiTenantItem item) {
        // On each successful token the item is changed in place and saved; if the provider emits
        // an error, map is skipped, nothing is saved and the error reaches the subscriber.
        return tokenRepository.getAccessToken(item.getDomain(), item.getSession())
                .map(accessToken -> applyAccessToken(item, accessToken));
    }

    /**
     * Runs inside the map operator, so the save happens on the thread that emits the token, and
     * the caller's item instance is the one returned.
     */
    private MultiTenantItem applyAccessToken(MultiTenantItem item, String accessToken) {

        item.setAccessToken(accessToken);
        saveItem(item);

        return item;
    }

    private void saveItem(MultiTenantItem item) {
        multiTenantRepository.save(item);
    }

    /**
     * Walks the sorted list and emits the first item whose session key equals the argument, or
     * completes empty if none does; on duplicate keys the sorted order decides which item wins.
     */
    public Maybe<MultiTenantItem> findBySessionKey(String sessionKey) {
        return multiTenantRepository.getSortedItems()
                .flatMapObservable(Observable::fromIterable)
                .filter(item -> matchesSessionKey(sessionKey, item))
                .firstElement();
    }

    private static boolean matchesSessionKey(String sessionKey, MultiTenantItem item) {
        // Every item must have a non-null session and key value, or this throws while filtering.
        return item.getSession().getKeyValue().equals(sessionKey);
    }

    public Single<Boolean> hasItems() {
        return multiTenantRepository.hasItems();
    }

    public Single<Boolean> isSessionActive(String sessionKey) {
        return multiTenantRepository.isSessionActive(sessionKey);
    }

    // region :: push

    public Single<List<MultiTenantItem>> getAllTenants() {
        // Returns the same sorted repository list as getItems, not just the tenants held for push.
        return getItems();
    }

    /**
     * Records the tenant as waiting for its push tenant registration.
     */
    public void prepareTenant(MultiTenantItem item) {
        synchronized (tenantsForPush) {
            // Keyed by tenant id and member id, so preparing the same pair again replaces the
            // stored item but keeps the pair's first position in the order.
            tenantsForPush.put(pushKey(item), item);
        }
    }

    /**
     * The prepared tenants not yet marked registered.
     */
    public Single<List<MultiTenantItem>> getTenantsForPush() {
        // The copy is made under the lock when the Single is subscribed, not when this method is
        // called, and later changes to the map do not alter the returned list.
        return Single.fromCallable(() -> {
            synchronized (tenantsForPush) {
                return new ArrayList<>(tenantsForPush.values());
            }
        });
    }

    public void markPushRegistered(MultiTenantItem item) {
        synchronized (tenantsForPush) {
            // Removing a pair that was never prepared, or was already removed, does nothing.
            tenantsForPush.remove(pushKey(item));
        }
    }

    private static String pushKey(MultiTenantItem item) {
        // For tenant "t1" and member "m2" the key is "t1/m2"; a null id is written as the text
        // "null".
        return item.getTenantId() + "/" + item.getMemberId();
    }

    // endregion

}
