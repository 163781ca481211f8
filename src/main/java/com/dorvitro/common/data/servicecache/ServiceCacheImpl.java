/*
 * Keeps organization-level service data in memory, in static ConcurrentHashMaps keyed by tenant
 * and organization. Any two instances built with the same ids see the same entries, and the data
 * outlives each instance. Getters fall back to an empty set, an empty map or null when nothing was
 * stored, and nothing is written to storage.
 */
package com.dorvitro.common.data.servicecache;

import com.dorvitro.common.data.model.ForbiddenFileExtension;
import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.domain.entities.ServiceDownloadBlockedReason;
import com.dorvitro.common.domain.entities.Subscription;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceCacheImpl implements ServiceCache {
    private static final Map<String, Map<DorvitroService, Object>> serviceFlags = new ConcurrentHashMap<>();
    private static final Map<String, Set<DorvitroService>> blockedServices = new ConcurrentHashMap<>();
    private static final Map<String, Map<DorvitroService, ServiceDownloadBlockedReason>> serviceBlockReasons = new ConcurrentHashMap<>();
    private static final Map<String, Set<DorvitroService>> availableServices = new ConcurrentHashMap<>();
    private static final Map<String, Set<DorvitroService>> pendingServices = new ConcurrentHashMap<>();
    private static final Map<String, Map<DorvitroService, Object>> serviceLinks = new ConcurrentHashMap<>();
    private static final Map<String, Set<DorvitroService>> lockedServices = new ConcurrentHashMap<>();
    private static final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> booleanFlags = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, ForbiddenFileExtension>> forbiddenFileExtensions = new ConcurrentHashMap<>();
    private static final Map<String, Map.Entry<Set<String>, Set<String>>> extensionFilters = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> enabledFlags = new ConcurrentHashMap<>();

    private final String key;

    /**
     * tenantId와 organizationId를 조합한 값을 캐시 키로 사용한다.
     */
    public ServiceCacheImpl(String tenantId, String organizationId) {
        // For tenantId "t1" and organizationId "o9" the key is "t1_o9". Since either id may itself
        // contain an underscore, ("a_b", "c") and ("a", "b_c") both give "a_b_c" and share
        // entries.
        this.key = tenantId + "_" + organizationId;
    }

    @Override
    public void putBlockedReason(DorvitroService service, ServiceDownloadBlockedReason reason) {
        Map<DorvitroService, ServiceDownloadBlockedReason> sbr = serviceBlockReasons.getOrDefault(key, null);
        if (sbr == null) {
            sbr = new ConcurrentHashMap<>();
        }

        // ConcurrentHashMap throws NullPointerException on a null key or value, so this check is
        // what lets null arguments through. In that case the existing reasons are kept, and a key
        // that had none gets an empty map.
        if (service != null && reason != null) {
            sbr.put(service, reason);
            serviceBlockReasons.put(key, sbr);
        } else {
            serviceBlockReasons.put(key, sbr);
        }
    }

    @Override
    public void setAvailableServices(Set<DorvitroService> services) {
        Set<DorvitroService> as = availableServices.getOrDefault(key, null);
        if (as == null) {
            as = new HashSet<>();
        }
        // Clearing when the stored set itself is passed back would also empty services, leaving
        // nothing for addAll to add. A null services clears the stored set and then throws at
        // addAll.
        if (as != services) {
            as.clear();
        }
        as.addAll(services);
        availableServices.put(key, as);
    }

    @Override
    public boolean hasAvailableServices() {
        // Returns true after any setAvailableServices call, even one given an empty set, because
        // only the key's presence is checked.
        return availableServices.getOrDefault(key, null) != null;
    }

    @Override
    public Set<DorvitroService> getAvailableServices() {
        // Returns the stored set object itself, so callers see later setAvailableServices changes;
        // with no entry it returns the immutable Collections.emptySet().
        return availableServices.getOrDefault(key, Collections.emptySet());
    }

    @Override
    public boolean hasSubscription() {
        return subscriptions.getOrDefault(key, null) != null;
    }

    @Override
    public Subscription getSubscription() {
        return subscriptions.getOrDefault(key, null);
    }

    @Override
    public void putSubscription(Subscription subscription) {
        // Replaces any earlier subscription for this key; passing null throws NullPointerException
        // rather than clearing the entry.
        subscriptions.put(key, subscription);
    }

    @Override
    public void putForbiddenFileExtensions(Map<String, ForbiddenFileExtension> extensions) {
        forbiddenFileExtensions.put(key, extensions);
    }

    @Override
    public Map<String, ForbiddenFileExtension> getForbiddenFileExtensions() {
        // With nothing stored this returns an immutable empty map, whereas getExtensionFilters
        // returns null in the same case.
        return forbiddenFileExtensions.getOrDefault(key, Collections.emptyMap());
    }

    @Override
    public void putExtensionFilters(Map.Entry<Set<String>, Set<String>> entry) {
        extensionFilters.put(key, entry);
    }

    @Override
    public Map.Entry<Set<String>, Set<String>> getExtensionFilters() {
        return extensionFilters.getOrDefault(key, null);
    }
}
