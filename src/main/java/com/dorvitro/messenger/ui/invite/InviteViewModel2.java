/*
 * Backs an invite screen where the user browses departments page by page and picks members or
 * whole leaf departments. init loads the user's departments, picks the first as current and posts
 * its parent list. selectDepartment and setSelectedCount fetch 20-member pages for the current
 * department and post them as list items. Picking works on three shared structures: cachedMembers,
 * whose keys form the posted id set; and selectedDepartments and selectedMembers, which form the
 * posted list of chosen items. Every pick or unpick ends in refreshSelection, which re-posts these
 * from the current state.
 */
package com.dorvitro.messenger.ui.invite;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.invite.view.ListItem;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InviteViewModel2 extends AndroidViewModel implements InviteViewModel{
    private final MemberRepository memberRepository;
    private final DepartmentRepository departmentRepository;

    private Department currentDepartment;
    /**
     * Bucket key in cachedMembers for members picked while no selectable department is shown.
     */
    private final long rootDepartmentId = -1111L;

    /**
     * Ids supplied through setSelectedMemberIds; entries are only ever added. They are never put
     * into selectedMembers and never removed from the cache, and they decide whether a department
     * counts as fully selected.
     */
    private final Set<String> selectedMemberIds = new HashSet<>();

    /**
     * Member map for each leaf department, filled from the first page that arrives for it. Pages
     * that arrive later for the same department do not change it.
     */
    private final Map<Long, Map<String, Member>> departmentMembers = new HashMap<>();

    private final MutableLiveData<List<Department>> departmentList = new MutableLiveData<>();
    private final MutableLiveData<List<ListItem>> firstPageItems = new MutableLiveData<>();
    private final MutableLiveData<List<ListItem>> nextPageItems = new MutableLiveData<>();
    private final MutableLiveData<Integer> fetchOffset = new MutableLiveData<>();

    private final MutableLiveData<Department> selectedDepartment = new MutableLiveData<>();

    private final MutableLiveData<Pair<Boolean, Boolean>> selectionState = new MutableLiveData<>();

    /**
     * Members picked so far, grouped by the department bucket they were picked under. Iterating
     * its views needs a lock on the map itself, which is why the loops below wrap them in
     * synchronized blocks.
     */
    private final Map<Long, Map<String, Member>> cachedMembers =
            Collections.synchronizedMap(new HashMap<>());

    private final MutableLiveData<Set<String>> selectedIds = new MutableLiveData<>();
    /**
     * Both maps keep insertion order, so the posted selection list shows items in the order they
     * were picked.
     */
    private final Map<Long, Department> selectedDepartments =
            Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Member> selectedMembers =
            Collections.synchronizedMap(new LinkedHashMap<>());

    private final MutableLiveData<List<ListItem>> selectedItems = new MutableLiveData<>();
    /**
     * Offset of the last page request, or -1 when none is pending. It stops the same page from
     * being fetched twice in a row.
     */
    private int requestedOffset = -1;

    public InviteViewModel2(@NonNull Application application,
                            DepartmentRepository departmentRepository,
                            MemberRepository memberRepository) {
        super(application);
        this.departmentRepository = departmentRepository;
        this.memberRepository = memberRepository;

    }

    @Override
    public void init() {
        // Runs my-departments first, then the full department fetch; the parent lookup runs only
        // after both complete. If my-departments is empty, currentDepartment stays null, getId
        // throws, and an empty list is posted instead.
        Completable.concatArray(departmentRepository.fetchMyDepartmentList()
                                .filter(InviteViewModel2::isNotEmptyList)
                                .doOnSuccess(this::selectFirstDepartment)
                                .ignoreElement(),
                        departmentRepository.fetchDepartmentList())
                .subscribeOn(Schedulers.io())
                .toSingle(this::loadParentDepartments)
                .onErrorReturnItem(Collections.emptyList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postDepartments);
    }

    private static boolean isNotEmptyList(List<Department> departmentList) {
        return departmentList!=null && !departmentList.isEmpty();
    }

    private void selectFirstDepartment(List<Department> departmentList) {
        currentDepartment = departmentList.get(0);
    }

    private List<Department> loadParentDepartments() {
        return departmentRepository.getParentDepartmentList(
                currentDepartment.getId());
    }

    private void postDepartments(List<Department> departmentList) {
        this.departmentList.setValue(departmentList);
    }

    @Override
    public List<String> getSelectedMembers() {
        Set<String> members = new HashSet<>();
        for (Map<String, Member> membersMap : cachedMembers.values()) {
            members.addAll(membersMap.keySet());
        }
        members.removeAll(this.selectedMemberIds);

        return new ArrayList<>(members);
    }

    @Override
    public void setSelectedMemberIds(List<String> selectedMemberIds) {
        this.selectedMemberIds.addAll(selectedMemberIds);
    }

    @Override
    public LiveData<List<Department>> getDepartments() {
        return departmentList;
    }

    @Override
    public LiveData<List<ListItem>> getDepartmentItems() {
        return firstPageItems;
    }

    @Override
    public LiveData<List<ListItem>> getDepartmentMembers() {
        return nextPageItems;
    }

    @Override
    public LiveData<Integer> getSelectedCount() {
        return fetchOffset;
    }

    @Override
    public LiveData<List<ListItem>> getSelectedDepartmentItems() {
        return selectedItems;
    }

    @Override
    public LiveData<Set<String>> getSelectedMemberIdSet() {
        return selectedIds;
    }

    @Override
    public LiveData<Department> getCheckDepartment() {
        return selectedDepartment;
    }

    @Override
    public LiveData<Pair<Boolean, Boolean>> getCheckedState() {
        return selectionState;
    }

    @Override
    public void selectDepartment(Department department) {
        currentDepartment = department;
        // Resets the guard so page 0 is fetched even if the previous department also ended at
        // offset 0.
        requestedOffset = -1;
        loadMemberPage(0);
    }

    @Override
    public void setSelectedCount(int lastItemIndex) {
        // The next page starts right after the last visible item, e.g. last index 19 gives offset
        // 20.
        int offset = lastItemIndex + 1;
        loadMemberPage(offset);
    }

    private void loadMemberPage(int offset) {
        if (requestedOffset == offset) return;
        requestedOffset = offset;
        boolean fetchingFirstPage = offset == 0;
        // Captures the department so a result that arrives after the user switched departments can
        // be dropped.
        Department department = currentDepartment;

        // The filter runs on the main thread, so the comparison with currentDepartment is made
        // where the field is written. A dropped result completes the Maybe without calling either
        // subscriber.
        memberRepository.fetchMemberList(currentDepartment.getId(), offset, 20, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(entry -> department == currentDepartment)
                .doOnSuccess(this::cachePageMembers)
                .doOnSuccess(this::syncPageMembers)
                .map(entry -> buildPageItems(fetchingFirstPage, entry))
                .subscribe(entry -> onPageLoaded(offset, fetchingFirstPage, entry),
                        throwable -> onPageLoadFailed(department, offset, throwable));
    }

    private void onPageLoadFailed(Department department, int offset, Throwable throwable) {
        // Clears the guard only if this request is still the latest for the same department, so a
        // retry of that offset is allowed. A newer request's guard is left in place.
        if (department == currentDepartment && requestedOffset == offset) requestedOffset = -1;
        logMemberLoadError(throwable);
    }

    private void cachePageMembers(AbstractMap.SimpleEntry<Integer, List<Member>> entry) {
        cacheDepartmentMembers(entry.getValue(), currentDepartment);
    }

    private void syncPageMembers(AbstractMap.SimpleEntry<Integer, List<Member>> entry) {
        syncSelectedMembers(entry.getValue(), currentDepartment);
    }

    /**
     * The entry key is compared with the page size and then stored as the member count. For
     * example, key 45 on the first page gives child departments, then the 20 members, then a 333
     * item. Key 5 on the first page with 5 members gives the 5 members and a 333 item, with no
     * child departments. A page with no members and key 20 or less shows only the child
     * departments.
     */
    private List<ListItem> buildPageItems(boolean isFirst, AbstractMap.SimpleEntry<Integer, List<Member>> entry) {
        boolean hasMoreItems = entry.getKey() > 20;
        List<ListItem> items = new ArrayList<>();

        if (hasMoreItems) {
            if (isFirst) {
                 items.addAll(buildItems(entry.getValue(),
                         departmentRepository.getChildDepartmentList(currentDepartment.getId())));
                currentDepartment.setMemberCount(entry.getKey());
            } else {
                items.addAll(buildItems(entry.getValue(), new ArrayList<>()));
            }
            if (!CollectionUtils.isEmpty(entry.getValue()))
                items.add(new ListItem(333));
        } else {
            if (isFirst) {
                if (CollectionUtils.isEmpty(entry.getValue())) {
                    items.addAll(buildItems(new ArrayList<>(), departmentRepository.getChildDepartmentList(currentDepartment.getId())));
                } else {
                    items.addAll(buildItems(entry.getValue(), new ArrayList<>()));
                    items.add(new ListItem(333));
                }
                currentDepartment.setMemberCount(entry.getKey());
            } else {
                if (!CollectionUtils.isEmpty(entry.getValue())) {
                    items.addAll(buildItems(entry.getValue(), new ArrayList<>()));
                    items.add(new ListItem(333));
                } else {
                    items.addAll(buildItems(new ArrayList<>(), departmentRepository.getChildDepartmentList(currentDepartment.getId())));
                }
            }
        }
        return items;
    }

    private void onPageLoaded(int offset, boolean isFirst, List<ListItem> items) {
        // Runs before the posts so that root-bucket members shown on this page are filed under
        // this department first.
        reassignRootMembers(currentDepartment.getId(), items);
        // Exposed through getSelectedCount, so observers receive the offset of the page just
        // loaded.
        fetchOffset.setValue(offset);
        if (isFirst) firstPageItems.setValue(items);
        else nextPageItems.setValue(items);
        // Re-evaluates whether the department can be checked, using the member count that
        // buildPageItems just set.
        updateSelectionState(currentDepartment);
    }

    private static void logMemberLoadError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    /**
     * Members of this page that are in selectedMemberIds are cached under the department. The
     * selection is refreshed once, and only if at least one matched.
     */
    private void syncSelectedMembers(List<Member> members, Department department) {
        boolean updated = false;
        for (Member member : members) {
            if (selectedMemberIds.contains(member.getId())) {
                cacheMembers(Arrays.asList(member), department.getId());
                updated = true;
            }
        }
        if (updated) refreshSelection();
    }

    private void cacheDepartmentMembers(List<Member> members, Department department) {
        boolean isLeafNode = !department.isHasDepartments();
        if (isLeafNode && !departmentMembers.containsKey(department.getId())) {
            Map<String, Member> memberMap = new HashMap<>();
            for (Member member : members) {
                memberMap.put(member.getId(), member);
            }
            departmentMembers.put(department.getId(), memberMap);
        }
    }

    /**
     * Only acts when the current department is selectable and root picks exist. For example, if
     * member A was picked under the root bucket and appears on this page, A moves from the root
     * bucket to this department's bucket.
     */
    private void reassignRootMembers(long targetDepartmentId, List<ListItem> items) {
        if (selectedDepartment.getValue() == null) return;
        if (!cachedMembers.containsKey(rootDepartmentId)) return;

        Map<String, Member> rootMembers = cachedMembers.get(rootDepartmentId);
        List<Member> toReassign = new ArrayList<>();

        for (ListItem item : items) {
            // 222 is the member item type
            if (item.getType() != 222) continue;
            if (rootMembers.containsKey(item.getMember().getId())) {
                rootMembers.remove(item.getMember().getId());
                toReassign.add(item.getMember());
            }
        }
        if (!toReassign.isEmpty()) {
            cacheMembers(toReassign, targetDepartmentId);
        }
    }

    /**
     * Department items always come before member items.
     */
    private List<ListItem> buildItems(List<Member> members, List<Department> departments) {
        List<ListItem> result = new ArrayList<>();
        for (Department department : departments) {
            result.add(new ListItem(department));
        }
        for (Member member : members) {
            result.add(new ListItem(member));
        }
        return result;
    }

    /**
     * A department is checkable only when it has no sub-departments and a positive member count.
     * When it is not, the department post becomes null and selectionState keeps its previous
     * value.
     */
    private void updateSelectionState(Department department) {
        boolean isLeaf = !department.isHasDepartments();
        boolean hasMembers = department.getMemberCount() > 0;
        boolean canSelect = isLeaf && hasMembers;

        selectedDepartment.setValue(canSelect ? department : null);

        if (canSelect) {
            // The pair is (false, true) when every recorded member is already in
            // selectedMemberIds. Otherwise it is true plus whether the department itself is
            // selected.
            if (isDepartmentFullySelected(department.getId())) {
                selectionState.setValue(new Pair<>(false, true));
            } else {
                boolean canCheck = selectedDepartments.containsKey(currentDepartment.getId());
                selectionState.setValue(new Pair<>(true, canCheck));
            }
        }
    }

    @Override
    public void addMember(Member member) {
        // Picks go to the current department's bucket when it is selectable, otherwise to the root
        // bucket.
        long departmentId = selectedDepartment.getValue() != null
                ? currentDepartment.getId() : rootDepartmentId;
        unselectMemberFrom(member, departmentId);
        refreshSelection();
    }

    /**
     * Returns the first department in HashMap iteration order whose recorded members include the
     * id, or -1.
     */
    private long findDepartmentIdOf(String memberId) {
        synchronized (departmentMembers) {
            for (Map.Entry<Long, Map<String, Member>> entry : departmentMembers.entrySet()) {
                if (entry.getValue().containsKey(memberId)) {
                    return entry.getKey();
                }
            }
            return -1;
        }
    }

    private void unselectMemberFrom(Member member, long departmentId) {
        if (selectedDepartment.getValue() != null) {
            Map<String, Member> departmentMap = departmentMembers.get(departmentId);
            // Cached members of this department other than the one being added; the exclusion
            // ignores case.
            Map<String, Member> remainingMembers = collectMembersExcept(departmentMap.keySet(), member.getId());

            // When every other recorded member is already cached, the department replaces them.
            // For example, with A, B and C recorded and A and B cached, adding C removes A and B
            // from the individual picks and selects the department instead.
            if (departmentMap != null && departmentMap.size() - 1 == remainingMembers.size()) {
                removeSelectedIds(remainingMembers.keySet());
                addSelectedDepartment(departmentRepository.getDepartment(departmentId));
            } else {
                addSelectedMembers(Arrays.asList(member));
            }
        } else {
            addSelectedMembers(Arrays.asList(member));
        }
        // The member is cached in every branch, so its id appears in the posted id set.
        cacheMembers(Arrays.asList(member), departmentId);
    }

    @Override
    public void removeMember(Member member) {
        long departmentId = selectedDepartment.getValue() != null
                ? currentDepartment.getId() : rootDepartmentId;
        selectMemberIn(member, departmentId);
    }

    @Override
    public void removeSelectedMember(Member member) {
        // Looks the member up among the recorded department member maps, using the root id when
        // none has it.
        long departmentId = findDepartmentIdOf(member.getId());
        if (departmentId != -1) {
            selectMemberIn(member, departmentId);
        } else {
            selectMemberIn(member, rootDepartmentId);
        }
    }

    private void selectMemberIn(Member member, long departmentId) {
        // Members in selectedMemberIds stay in the cache.
        removeFromCache(member);
        List<Long> unselectedDepartments = findDepartmentsWithMember(member);

        if (!unselectedDepartments.isEmpty()) {
            // Removing one member breaks any selected department that contains it. For example,
            // with D selected and A, B and C cached, removing B deselects D and re-adds A and C as
            // individual picks.
            for (long deptId : unselectedDepartments) {
                removeSelectedDepartment(deptId);
                Map<String, Member> membersMap = departmentMembers.get(deptId);
                Map<String, Member> filteredMembers = collectMembersExcept(membersMap.keySet(), member.getId());
                addSelectedMembers(filteredMembers.values());
            }
        } else {
            Set<String> ids = new HashSet<>();
            ids.add(member.getId());
            removeSelectedIds(ids);
        }
        refreshSelection();
    }

    private List<Long> findDepartmentsWithMember(Member member) {
        List<Long> results = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Member>> entry : departmentMembers.entrySet()) {
            long departmentId = entry.getKey();
            Map<String, Member> map = entry.getValue();
            // Only departments that are currently selected and whose recorded members include the
            // id are returned.
            if (selectedDepartments.containsKey(departmentId)
                    && map.containsKey(member.getId())) {
                results.add(departmentId);
            }
        }
        return results;
    }

    @Override
    public void unselectDepartment(long departmentId) {
        removeSelectedDepartment(departmentId);
        // Drops the department's cached picks except those in selectedMemberIds.
        pruneCachedMembers(departmentId);
        refreshSelection();
    }

    /**
     * Looks up each id in every cached bucket. If an id is in several buckets, the member from the
     * last bucket visited wins.
     */
    private Map<String, Member> collectMembersExcept(Set<String> departmentMemberIds, String excludeId) {
        Map<String, Member> result = new HashMap<>();
        synchronized (cachedMembers) {
            for (String memberId : departmentMemberIds) {
                for (Map<String, Member> cached : cachedMembers.values()) {
                    if (!memberId.equalsIgnoreCase(excludeId) && cached.containsKey(memberId)) {
                        result.put(memberId, cached.get(memberId));
                    }
                }
            }
            return result;
        }
    }

    /**
     * New buckets are LinkedHashMaps, so members keep the order in which they were cached. Adding
     * a member that is already present overwrites it in place.
     */
    private void cacheMembers(List<Member> members, long departmentId) {
        if (cachedMembers.containsKey(departmentId)) {
            for (Member member : members) {
                cachedMembers.get(departmentId).put(member.getId(), member);
            }
        } else {
            Map<String, Member> memberMap = new LinkedHashMap<>();
            for (Member member : members) {
                memberMap.put(member.getId(), member);
            }
            cachedMembers.put(departmentId, memberMap);
        }
    }

    private void removeFromCache(Member member) {
        if (!selectedMemberIds.contains(member.getId())) {
            synchronized (cachedMembers) {
                for (Map<String, Member> memberMap : cachedMembers.values()) {
                    if (memberMap.containsKey(member.getId())) {
                        memberMap.remove(member.getId());
                    }
                }
            }
        }
    }

    private void pruneCachedMembers(long departmentId) {
        if (cachedMembers.containsKey(departmentId)) {
            Map<String, Member> cached = cachedMembers.get(departmentId);
            // Iterates over a copy of the keys, because removing from the map while iterating its
            // own key set would throw.
            for (String id : new HashSet<>(cached.keySet())) {
                if (!selectedMemberIds.contains(id)) {
                    cachedMembers.get(departmentId).remove(id);
                }
            }
        }
    }

    private void addSelectedMembers(Collection<Member> members) {
        for (Member member : members) {
            // Ids in selectedMemberIds are never listed as individual picks.
            if (!selectedMemberIds.contains(member.getId())) {
                selectedMembers.put(member.getId(), member);
            }
        }
    }

    private void removeSelectedIds(Set<String> memberIds) {
        for (String id : memberIds) {
            // Affects only individual picks; selected departments are left as they are.
            selectedMembers.remove(id);
        }
    }

    private void addSelectedDepartment(Department department) {
        selectedDepartments.put(department.getId(), department);
    }

    private void removeSelectedDepartment(long departmentId) {
        selectedDepartments.remove(departmentId);
    }

    /**
     * Re-posts three things: the checkbox state, the set of cached ids and the ordered list of
     * chosen items. The state post is routed through the main thread because setValue must run
     * there.
     */
    private void refreshSelection() {
        if (selectedDepartment.getValue() != null && currentDepartment != null) {
            Completable.complete()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateCurrentSelectionState,
                            InviteViewModel2::logSelectionStateError);
        }

        // Flattens a snapshot of the buckets' keys on an io thread. Collecting them into a HashSet
        // on the main thread merges ids that appear in more than one bucket.
        Observable.fromIterable(snapshotCachedMembers())
                .observeOn(Schedulers.io())
                .flatMap(InviteViewModel2::keySetObservable)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postSelectedIds,
                        InviteViewModel2::logSelectedIdsError);

        // Selected departments are listed before individual members, each group in the order it
        // was picked.
        Observable.concat(
                Observable.fromIterable(selectedDepartments.values())
                        .map(InviteViewModel2::toDepartmentItem),
                Observable.fromIterable(selectedMembers.values())
                        .map(InviteViewModel2::toMemberItem))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::postSelectedItems,
                        InviteViewModel2::logSelectedItemsError);
    }

    /**
     * Copies each bucket under the map's lock, so the background flatten does not see later
     * changes.
     */
    private List<Map<String, Member>> snapshotCachedMembers() {
        List<Map<String, Member>> snapshot = new ArrayList<>();
        synchronized (cachedMembers) {
            for (Map<String, Member> members : cachedMembers.values()) {
                snapshot.add(new HashMap<>(members));
            }
        }
        return snapshot;
    }

    /**
     * Same pair rule as updateSelectionState, applied to the current department without re-posting
     * it.
     */
    private void updateCurrentSelectionState() {
        if (isDepartmentFullySelected(currentDepartment.getId())) {
            selectionState.setValue(new Pair<>(false, true));
        } else {
            boolean canCheck = selectedDepartments.containsKey(currentDepartment.getId());
            selectionState.setValue(new Pair<>(true, canCheck));
        }
    }

    private static void logSelectionStateError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    private static ObservableSource<String> keySetObservable(Map<String, Member> map) {
        return Observable.fromIterable(map.keySet());
    }

    private void postSelectedIds(List<String> ids) {
        selectedIds.setValue(new HashSet<>(ids));
    }

    private static void logSelectedIdsError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    private static ListItem toDepartmentItem(Department department) {
        return new ListItem(department);
    }

    private static ListItem toMemberItem(Member member) {
        return new ListItem(member);
    }

    private void postSelectedItems(List<ListItem> items) {
        selectedItems.setValue(items);
    }

    private static void logSelectedItemsError(Throwable throwable) {
        BaseLog.w(throwable);
    }

    /**
     * False when no members are recorded for the department. An empty recorded map counts as fully
     * selected.
     */
    private boolean isDepartmentFullySelected(long departmentId) {
        if (selectedMemberIds == null || departmentMembers.get(departmentId) == null) return false;

        for (String memberId : departmentMembers.get(departmentId).keySet()) {
            if (!selectedMemberIds.contains(memberId)) return false;
        }
        return true;
    }

    @Override
    public void setCheckDepartment(boolean isChecked) {
        // Checking replaces the department's cached individual picks with the department and
        // caches the member items from the first page. It expects a member map for the current
        // department in departmentMembers, which is filled only for leaf departments. Unchecking
        // deselects the department and prunes its cached picks.
        if (isChecked) {
            Map<String, Member> members = collectMembersExcept(
                    departmentMembers.get(currentDepartment.getId()).keySet(), "");
            removeSelectedIds(members.keySet());
            addSelectedDepartment(currentDepartment);
            cacheMembers(getSelectedMembersFromPage(), currentDepartment.getId());
        } else {
            removeSelectedDepartment(currentDepartment.getId());
            pruneCachedMembers(currentDepartment.getId());
        }
        refreshSelection();
    }

    /**
     * Reads only the first page's items and keeps those of type 222. It expects a first page to
     * have been posted.
     */
    private List<Member> getSelectedMembersFromPage() {
        List<ListItem> items = firstPageItems.getValue();
        List<Member> members = new ArrayList<>();
        for (ListItem item : items) {
            // 222 is the member item type
            if (item.getType() == 222) {
                members.add(item.getMember());
            }
        }
        return members;
    }

    /**
     * Builds one InviteViewModel2 in its constructor and returns that same instance from every
     * create call, whatever class is requested.
     */
    public static class InviteViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final InviteViewModel2 viewModel;

        public InviteViewModelFactory(
                Application application,
                DepartmentRepository departmentRepository,
                MemberRepository memberRepository) {
            viewModel = new InviteViewModel2(application, departmentRepository, memberRepository);
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) viewModel;
        }
    }
}
