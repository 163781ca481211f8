/*
 * Keeps the list of tenants the user has signed into, backed by a tenant store, and moves the
 * current account among them. A login turns a LoginInfo entry into a MultiTenantItem, stamps it
 * with a login time and saves it as selected. A re-login to a stored tenant reuses that item's
 * session key and value as credentials and writes the result into the shared account state. Lists
 * come from the store as a map keyed by tenant id and are sorted oldest login first before use.
 * The account state also supplies the current member id that checkMemberTenant compares against.
 */
package com.dorvitro.tenant;

import com.dorvitro.account.AccountRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.entity.Tenant;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MultiTenantRepository {

    /**
     * Its getItems map is looked up by tenant id throughout this class.
     */
    private final com.dorvitro.account.MultiTenantRepository multiTenantStore;
    private final com.dorvitro.account.LoginRepository accountManager;
    private final AccountRepository tenantApi;

    public MultiTenantRepository(com.dorvitro.account.MultiTenantRepository multiTenantStore, com.dorvitro.account.LoginRepository accountManager, AccountRepository tenantApi) {
        this.multiTenantStore = multiTenantStore;
        this.accountManager = accountManager;
        this.tenantApi = tenantApi;
    }

    public Observable<MultiTenantItem> observeItems() {
        return multiTenantStore.observeItems();
    }

    /**
     * 로그인 정보로 멀티테넌트 항목을 만들어 선택 상태로 저장한다.
     * 테넌트명이 없으면 세션으로 테넌트를 조회해 그 이름을 사용한다.
     *
     * @return always true
     */
    public Single<Boolean> login(Map.Entry<LoginInfo, Map> loginInfoMapEntry, String tenantName, LoginType loginType) {

        Objects.requireNonNull(loginInfoMapEntry, "entry is marked non-null but is null");

        LoginInfo loginInfo = loginInfoMapEntry.getKey();
        Session session = loginInfo.session;
        String tenantDomain = loginInfo.tenantDomain;
        Map meta = loginInfoMapEntry.getValue();

        // A null or empty name triggers a store lookup by session and tenant domain, and that
        // tenant's name then names the item. Both branches stamp the item with the current time
        // and store it as selected, emitting true. A failed lookup surfaces as an error instead.
        if (tenantName == null || tenantName.isEmpty()) {
            return multiTenantStore.getTenantBySession(session, tenantDomain)
                .map(tenant -> buildItem(loginInfo, meta, loginType, tenant))
                .map(toSave -> saveTenantItem(toSave));
        }

        MultiTenantItem item = createItem(loginInfo, meta, tenantName, loginType);
        return Single.just(item)
            .map(toSave -> saveNewItem(toSave));
    }

    private MultiTenantItem buildItem(LoginInfo loginInfo, Map meta, LoginType loginType, Tenant tenant) {
        return createItem(loginInfo, meta, tenant.getName(), loginType);
    }

    private Boolean saveTenantItem(MultiTenantItem toSave) {
        return saveItem(toSave);
    }

    private Boolean saveNewItem(MultiTenantItem toSave) {
        return saveItem(toSave);
    }

    /**
     * Ascending login time through sortItems, so the oldest login comes first. An empty store
     * yields an empty list.
     */
    public Single<List<MultiTenantItem>> getSortedItems() {
        return multiTenantStore.getItems()
            .map(items -> sortItems(items));
    }

    public void save(MultiTenantItem item) {
        multiTenantStore.addItem(item);
    }


    public Single<Boolean> hasItems() {
        return getSortedItems()
            .map(items -> !items.isEmpty());
    }

    /**
     * True when the tenant is stored with a session. Its one caller, the VoIP push handler, passes
     * the tenant id the push names.
     */
    public Single<Boolean> isSessionActive(String tenantId) {
        // A tenant id missing from the map gives false without reading any session. A present one
        // counts only when its session reports valid.
        return multiTenantStore.getItems()
            .map(items -> items.containsKey(tenantId) && items.get(tenantId).getSession().isValid());
    }

    /**
     * Emits true when no stored item belongs to the current member. Otherwise it deletes that
     * member's item and emits the store's delete result.
     */
    public Single<Boolean> checkMemberTenant() {

        return getSortedItems()
            .flatMap(items -> resolveMemberTenant(items));
    }

    private SingleSource resolveMemberTenant(List<MultiTenantItem> items) {

        // containsMemberItem matches member ids exactly. For the same member id, findMemberItem,
        // which ignores case, therefore finds an item, and its error branch is not reached from
        // here.
        if (!containsMemberItem(items))
            return Single.just(true);

        return findMemberItem(items)
            .flatMap(item -> multiTenantStore.deleteItem(item));
    }

    /**
     * Takes the oldest stored item with this tenant id, or EMPTY_ITEM when none matches, then
     * emits the result of deleting that item from the store.
     */
    public Single<Boolean> isTenantRegistered(String tenantId) {
        return getSortedItems()
            .flatMapObservable(items -> Observable.fromIterable(items))
            .filter(item -> isSameTenantId(tenantId, item))
            .first(MultiTenantItem.EMPTY_ITEM)
            .flatMap(item -> multiTenantStore.deleteItem(item));
    }

    private static boolean isSameTenantId(String tenantId, MultiTenantItem item) {
        // equals is called on the item's id, so the argument may be null but the item's id may
        // not.
        return item.getTenantId().equals(tenantId);
    }

    public Single<Boolean> loginByTenantId(String tenantId) {

        // Null or empty ids emit false at once. An unknown id flows on as EMPTY_ITEM into
        // loginWithItem.
        if (tenantId == null || tenantId.isEmpty())
            return Single.just(false);

        return multiTenantStore.getItems()
            .flatMap(items -> findItemByTenantId(tenantId, items))
            .flatMap(item -> loginWithItem(item));
    }

    private static SingleSource<MultiTenantItem> findItemByTenantId(String tenantId, Map<String, MultiTenantItem> items) {
        if (items.containsKey(tenantId))
            return Single.just(items.get(tenantId));

        // A missing id maps to EMPTY_ITEM rather than an error, so the chain always reaches
        // loginWithItem.
        return Single.just(MultiTenantItem.EMPTY_ITEM);
    }

    private SingleSource loginWithItem(MultiTenantItem item) {

        // An item without a tenant id ends the chain with false and makes no network call.
        if (item.getTenantId() == null || item.getTenantId().isEmpty())
            return Single.just(false);

        LoginType loginType = item.getLoginType();
        String tenantName = item.getTenantName();

        // SERVER items log in with the tenant code and others with the full domain. saveAccount
        // depends on this: for non-SERVER types it takes the tenant code from the text before the
        // first dot.
        String domain = LoginType.SERVER.equals(loginType) ? item.getTenantCode() : item.getDomain();

        // The stored session key and value go in as the user name and password arguments. The
        // stored access token replaces the one the server returns. The emitted entry is discarded
        // and the result is true.
        return loginWithNewTenant(domain, tenantName, item.getSessionKey(), item.getSessionValue(), loginType, item.getAccessToken())
            .map(entry -> alwaysTrue(entry));
    }

    private static Boolean alwaysTrue(Map.Entry entry) { return true; }

    /**
     * Runs synchronously, because createItemFromStore blocks on the store. An existing item for
     * the tenant keeps its original login time, so its place in the sorted list does not move. The
     * rebuilt item is then saved as selected.
     */
    public void updateLoginInfo(Map.Entry<LoginInfo, Map> loginInfoMapEntry, String tenantName, LoginType loginType) {
        LoginInfo loginInfo = loginInfoMapEntry.getKey();
        Map meta = loginInfoMapEntry.getValue();
        MultiTenantItem item = createItemFromStore(loginInfo, meta, tenantName, loginType);
        saveItem(item);
    }

    public boolean contains(MultiTenantItem deletedItem) {
        return multiTenantStore.containsItem(deletedItem);
    }

    public Single<List<MultiTenantItem>> fetchItems() {

        // Waits for both the stored items and the selected items, each sorted by login time. It
        // keeps only the selected items that no local item matches by tenant and member id, in
        // ascending login order.
        return Single.zip(getSortedItems()
            , multiTenantStore.getSelectedItems()
                .map(items -> sortItems(items))
            , (localItems, memberItems) -> mergeItems(localItems, memberItems));
    }

    private List mergeItems(List localItems, List memberItems) {
        return findNewItems(localItems, memberItems);
    }

    public void remove(MultiTenantItem item) {
        multiTenantStore.removeItem(item);
    }

    // memberItems 중 localItems에 같은 테넌트와 멤버가 없는 항목만 반환한다.
    private List<MultiTenantItem> findNewItems(List<MultiTenantItem> localItems, List<MultiTenantItem> memberItems) {

        List<MultiTenantItem> newItems = new ArrayList<>();

        for (MultiTenantItem memberItem : memberItems) {
            // The flag turns true when some local item has the same tenant id and member id, and
            // only items that never set it are collected. Example: member items T1/M1 and T2/M1
            // checked against a local T1/M1 yield just T2/M1.
            boolean isNew = false;
            for (MultiTenantItem localItem : localItems) {
                if (localItem.getTenantId().equals(memberItem.getTenantId())
                    && localItem.getMemberId().equals(memberItem.getMemberId()))
                    isNew = true;
            }

            if (!isNew)
                newItems.add(memberItem);

        }

        return newItems;
    }

    private Single<MultiTenantItem> findMemberItem(List<MultiTenantItem> items) {
        Objects.requireNonNull(items, "items is marked non-null but is null");

        for (MultiTenantItem item : items) {
            // Compares while ignoring case and returns the first match in list order. No match
            // gives an UnsupportedOperationException error.
            if (accountManager.getMemberId().equalsIgnoreCase(item.getMemberId()))
                return Single.just(item);
        }

        return Single.error(new UnsupportedOperationException("no item"));
    }

    private boolean containsMemberItem(List<MultiTenantItem> items) {
        Objects.requireNonNull(items, "items is marked non-null but is null");

        if (items.isEmpty())
            return false;

        for (MultiTenantItem item : items)
            if (accountManager.getMemberId().equals(item.getMemberId()))
                return true;

        return false;
    }

    private List<MultiTenantItem> sortItems(Map<String, MultiTenantItem> items) {

        Objects.requireNonNull(items, "map is marked non-null but is null");

        if (items.isEmpty())
            return Collections.emptyList();

        ArrayList<MultiTenantItem> result = new ArrayList<>(items.values());
        // Long.compare avoids overflow from subtracting two times. Example: times 300 and 100 sort
        // to 100, then 300.
        Collections.sort(result, (item1, item2) -> compareByLoginTime(item1, item2));

        return result;
    }

    private static int compareByLoginTime(MultiTenantItem item1, MultiTenantItem item2) {
        return Long.compare(item1.getLoginTime(), item2.getLoginTime());
    }

    private Single<Map.Entry<LoginInfo, Map>> loginWithNewTenant(String host, String tenantName, String userName, String password, LoginType loginType, String accessToken) {
        // The order matters: the access token is swapped in before saveAccount runs, so account
        // state receives the copied LoginInfo that carries the stored token.
        return tenantApi.getLoginInfoEntry(host, userName, password)
            .map(entry -> withAccessToken(accessToken, entry))
            .doOnSuccess(entry -> saveAccount(tenantName, loginType, host, entry));
    }

    private Map.Entry<LoginInfo, Map> withAccessToken(String accessToken, Map.Entry<LoginInfo, Map> entry) {
        LoginInfo newLoginInfo = copyLoginInfo(entry.getKey(), accessToken);
        return new AbstractMap.SimpleEntry<>(newLoginInfo, entry.getValue());
    }

    private void saveAccount(String tenantName, LoginType loginType, String host, Map.Entry entry) {
        accountManager.setTenantName(tenantName);
        LoginInfo loginInfo = (LoginInfo)entry.getKey();
        accountManager.setLoginInfo(loginInfo);
        accountManager.setLoginType(loginType);

        // Example: the non-SERVER host acme.example.com stores the tenant code acme. A host with
        // no dot makes substring throw inside doOnSuccess, which fails the chain.
        if (loginType == LoginType.SERVER)
            accountManager.setTenantCode(host);
        else
            accountManager.setTenantCode(host.substring(0, host.indexOf('.')));

        // Every switch to a stored tenant is recorded in the login history.
        accountManager.resetFootPrints();
    }

    /**
     * Copies the listed LoginInfo fields except the access token, which comes from the argument. A
     * LoginInfo field not listed here is not copied.
     */
    private LoginInfo copyLoginInfo(LoginInfo loginInfo, String accessToken) {
        return LoginInfo.builder()
            .accessToken(accessToken)
            .defaultOrgId(loginInfo.defaultOrgId)
            .defaultOrgName(loginInfo.defaultOrgName)
            .enableNewFeature(loginInfo.enableNewFeature)
            .loginType(loginInfo.loginType)
            .memberEmail(loginInfo.memberEmail)
            .memberId(loginInfo.memberId)
            .memberName(loginInfo.memberName)
            .memberProfileUrl(loginInfo.memberProfileUrl)
            .memberRole(loginInfo.memberRole)
            .session(loginInfo.session)
            .status(loginInfo.status)
            .tenantCode(loginInfo.tenantCode)
            .tenantDomain(loginInfo.tenantDomain)
            .tenantId(loginInfo.tenantId)
            .userCode(loginInfo.userCode)
            .build();
    }

    private boolean saveItem(MultiTenantItem item) {
        // Always returns true, and that value is what the login chains emit.
        multiTenantStore.setItemSelection(item, true);
        return true;
    }

    private MultiTenantItem createItem(LoginInfo info, Map meta, String name, LoginType loginType) {
        return createItemAt(info, meta, name, loginType, System.currentTimeMillis());
    }

    private MultiTenantItem createItemAt(LoginInfo info, Map meta, String name, LoginType loginType, long loginTime) {

        String id = info.tenantId;
        String memberName = info.memberName;
        String photoUrl = String.format("https://%s%s", info.tenantDomain, info.memberProfileUrl);
        String sessionKey = info.session.getKey();
        String sessionValue = info.session.getValue();

        String teamName = info.defaultOrgName;
        String domain = info.tenantDomain;
        // For non-SERVER types the tenant code is the domain text before the first dot, so
        // acme.example.com gives acme. A domain with no dot throws.
        String tenantCode = LoginType.SERVER == loginType ? info.tenantCode : domain.substring(0, domain.indexOf('.'));
        String memberId = info.memberId;
        String accessToken = info.accessToken;

        String nickname = "";

        // The nickname is taken from meta only when the key is present and its value is a String.
        // Otherwise it stays empty.
        if (meta != null && meta.containsKey("com.dorvitro.domain.AccountConstants.EXTRA_META_INFO_NICKNAME")) {
            Object nicknameValue = meta.get("com.dorvitro.domain.AccountConstants.EXTRA_META_INFO_NICKNAME");
            if (nicknameValue instanceof String)
                nickname = (String) nicknameValue;
        }

        return new MultiTenantItem(name, id, memberName, domain, photoUrl, sessionKey, sessionValue, loginType, teamName, loginTime, tenantCode, memberId, accessToken, true, nickname);
    }

    private MultiTenantItem createItemFromStore(LoginInfo info, Map meta, String name, LoginType loginType) {
          // blockingGet waits on the calling thread for the store and rethrows any store error.
          return multiTenantStore.getItems()
            .map(map -> createItemFromMap(info, meta, name, loginType, map))
            .blockingGet();
    }

    private MultiTenantItem createItemFromMap(LoginInfo info, Map meta, String name, LoginType loginType, Map map) {
        // An existing item for this tenant id supplies only its login time. Everything else is
        // rebuilt from the new LoginInfo.
        MultiTenantItem prevItem = (MultiTenantItem) map.get(info.tenantId);
        if (prevItem == null)
            return createItem(info, meta, name, loginType);

        return createItemAt(info, meta, name, loginType, prevItem.getLoginTime());
    }
}
