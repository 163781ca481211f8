/*
 * Drives an organization screen in which the member list is paged either by department or as one
 * flat list. isOrganizationChartEnabled decides which: if the plan is not LITE and the department
 * repository enables the chart, departments are loaded; otherwise a LiveData of paged members is
 * published. Within a department, fetchMembers loads pages of 20 by offset, drops stale or
 * repeated requests and posts to firstPageItems or nextPageItems. Status-changed member events are
 * forwarded from construction on, and every subscription sits in disposables until onCleared.
 */
package com.dorvitro.messenger.ui.main.organization;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberEventType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.invite.view.ListItem;
import com.google.android.gms.common.util.CollectionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganizationViewModel2 extends ViewModel implements OrganizationViewModel {

  /**
   * Receives the offset-0 page of the current department and is exposed as getSelectedMembers;
   * later pages go to nextPageItems, exposed as getSelectableMembers.
   */
  private final MutableLiveData<List<ListItem>> firstPageItems = new MutableLiveData<>();
  private final MutableLiveData<List<ListItem>> nextPageItems = new MutableLiveData<>();
  private final MutableLiveData<List<Department>> departmentList = new MutableLiveData<>();
  /**
   * Holds the offset of the last posted page, not a number of items.
   */
  private final MutableLiveData<Integer> loadedCount = new MutableLiveData<>();
  /**
   * Set only when the chart is disabled; observers must then observe the inner LiveData.
   */
  private final MutableLiveData<LiveData<PagedList<Member>>> pagedMemberList = new MutableLiveData<>();
  private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
  private final MutableLiveData<Boolean> isRootDepartment = new MutableLiveData<>();
  private final MutableLiveData<MemberEvent> memberEvent = new MutableLiveData<>();

  private final DepartmentRepository departmentRepository;
  private final MemberRepository memberRepository;
  private final ServiceRepository pricingRepository;

  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Set to the first entry of the user's department list; selectDepartment reads its id, so that
   * list must have loaded with at least one entry first.
   */
  private Department rootDepartment;
  private Department currentDepartment;

  // -1 means no page has been requested yet
  private int lastRequestedOffset = -1;

  /**
   * Private, so instances come only through the factory; the member-event subscription starts
   * here, before any other call.
   */
  private OrganizationViewModel2(DepartmentRepository departmentRepository,
      MemberRepository memberRepository, ServiceRepository pricingRepository) {
    this.departmentRepository = departmentRepository;
    this.memberRepository = memberRepository;
    this.pricingRepository = pricingRepository;
    observeMemberEvents();
  }

  public static class OrganizationViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final DepartmentRepository departmentRepository;
    private final MemberRepository memberRepository;
    private final ServiceRepository pricingRepository;

    public OrganizationViewModelFactory(DepartmentRepository departments,
        MemberRepository members, ServiceRepository pricingRepository) {
      this.departmentRepository = departments;
      this.memberRepository = members;
      this.pricingRepository = pricingRepository;
    }

    /**
     * Ignores modelClass and always builds an OrganizationViewModel2, cast unchecked to T.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      return (T) new OrganizationViewModel2(departmentRepository, memberRepository,
          pricingRepository);
    }
  }

  @Override
  public LiveData isEmptyState() {
    return getEmptyStateData();
  }

  @Override
  public Single<Boolean> isOrganizationChartEnabled() {
    // Nothing runs until subscribed; an error from either source yields false, and
    // onChartAccessChecked runs after observeOn, so its setValue calls happen on the main thread.
    return Single.zip(
        pricingRepository.getPricingPlan(DorvitroService.MESSENGER)
            .map(PricingPlan.LITE::equals),
        departmentRepository.isOrganizationChartEnabled(),
        OrganizationViewModel2::combineChartAccess
    ).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(false).doOnSuccess(this::onChartAccessChecked);
  }

  /**
   * LITE plan gives false whatever the property says; a non-LITE plan with the property true gives
   * true.
   */
  private static Boolean combineChartAccess(Boolean hasLiteGatekeeper, Boolean hasEnableProperty) {
    return !hasLiteGatekeeper && hasEnableProperty;
  }

  /**
   * Boolean.TRUE.equals also treats a null result as disabled.
   */
  private void onChartAccessChecked(Boolean isChartEnabled) {
    if (Boolean.TRUE.equals(isChartEnabled)) {
      loadDepartments();
    } else {
      pagedMemberList.setValue(createPagedMemberList());
    }
  }

  private void loadDepartments() {
    // A null or empty list skips setRootDepartment but still completes, so the full department
    // fetch still runs.
    Completable myDepartments = departmentRepository.fetchMyDepartmentList()
        .filter(OrganizationViewModel2::isNotEmptyList)
        .doOnSuccess(this::setRootDepartment)
        .ignoreElement();

    Completable departments = departmentRepository.fetchDepartmentList();

    // concatArray runs the my-department fetch before the full fetch, so currentDepartment is set
    // before the toSingle supplier reads it; if it was never set, or any step fails, an empty list
    // is posted.
    disposables.add(Completable.concatArray(myDepartments, departments)
        .toSingle(this::fetchParentDepartments)
        .onErrorReturnItem(Collections.emptyList())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(departmentList::setValue));
  }

  private static boolean isNotEmptyList(List<Department> list) {
    return list != null && !list.isEmpty();
  }

  private void setRootDepartment(List<Department> departments) {
    // Root and current start as the same object, so the root shows as current until
    // selectDepartment runs.
    rootDepartment = currentDepartment = departments.get(0);
  }

  private List<Department> fetchParentDepartments() {
    return departmentRepository.getParentDepartmentList(currentDepartment.getId());
  }

  private void observeMemberEvents() {
    // Only StatusChanged events pass; stream errors are logged through BaseLog.w.
    disposables.add(memberRepository.getMemberEvent()
        .filter(OrganizationViewModel2::isStatusChangedEvent)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(memberEvent::setValue, BaseLog::w)
    );
  }

  private static boolean isStatusChangedEvent(MemberEvent event) {
    return event.getType().equals(MemberEventType.StatusChanged);
  }

  @Override
  public LiveData<List<Department>> getDepartments() {
    return departmentList;
  }

  @Override
  public LiveData<List<ListItem>> getSelectedMembers() {
    return firstPageItems;
  }

  @Override
  public LiveData<List<ListItem>> getSelectableMembers() {
    return nextPageItems;
  }

  @Override
  public LiveData<Integer> getSelectedCount() {
    return loadedCount;
  }

  @Override
  public LiveData<MemberEvent> getMemberStatus() {
    return memberEvent;
  }

  @Override
  public void selectDepartment(Department department) {
    currentDepartment = department;
    // isRootDepartment backs isMyDepartmentHidden.
    isRootDepartment.setValue(department.getId() == rootDepartment .getId());
    // Reset so that offset 0 is fetched again even when the previous request was also offset 0.
    lastRequestedOffset = -1;
    fetchMembers(0);
  }

  @Override
  public void selectPosition(int position) {
    // The next page starts after the given position, e.g. position 19 requests offset 20.
    fetchMembers(position + 1);
  }

  private void fetchMembers(int offset) {
    // A request for the same offset as the last one, such as two calls of selectPosition(19), is
    // ignored.
    if (lastRequestedOffset == offset) {
      return;
    }
    lastRequestedOffset = offset;

    boolean isFirstPage = offset == 0;
    // Captured so that results arriving after another department was selected are dropped by the
    // filter below.
    Department department = currentDepartment;

    // Fetches 20 members per page on the io scheduler; filter, map and subscribe run on the main
    // thread, which the LiveData setValue calls in buildItems need.
    disposables.add(memberRepository.fetchMemberList(currentDepartment.getId(), offset, 20, false)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .filter(memberList -> department == currentDepartment)
        .map(memberList -> buildItems(isFirstPage, memberList))
        .subscribe(
            listItems -> postResult(offset, isFirstPage, listItems),
            error -> {
              // Clears the marker only if this was still the latest request, so the same offset
              // can be requested again.
              if (department == currentDepartment && lastRequestedOffset == offset) {
                lastRequestedOffset = -1;
              }
              BaseLog.w(error);
            }
        )
    );
  }

  // The entry's key is the total member count, its value the members of the requested page
  private List<ListItem> buildItems(boolean isFirstPage,
      AbstractMap.SimpleEntry<Integer, List<Member>> memberList) {
    // True only when the total exceeds one page, e.g. 21 members or more.
    boolean hasMembers = memberList.getKey() > 20;

    List<ListItem> listItems = new ArrayList<>();

    if (hasMembers) {
      // First page: child departments come before members, and the total is stored on the
      // department.
      if (isFirstPage) {
        listItems.addAll(combineItems(memberList.getValue(),
            departmentRepository.getChildDepartmentList(currentDepartment.getId())));
        currentDepartment.setMemberCount(memberList.getKey());
        emptyState.setValue(listItems.isEmpty());
      } else {
        listItems.addAll(combineItems(memberList.getValue(), new ArrayList<>()));
      }

      // ListItem(333) is appended only when this page returned members.
      if (!CollectionUtils.isEmpty(memberList.getValue())) { // 멤버리스트가 더 이상 없을때 더보기 추가가 되지 않도록
        listItems.add(new ListItem(333));
      }
    } else if (isFirstPage) {
      if (CollectionUtils.isEmpty(memberList.getValue())) {
        listItems.addAll(combineItems(new ArrayList<>(),
            departmentRepository.getChildDepartmentList(currentDepartment.getId())));
      } else {
        listItems.addAll(combineItems(memberList.getValue(), new ArrayList<>()));
        listItems.add(new ListItem(333));
      }
      currentDepartment.setMemberCount(memberList.getKey());
      emptyState.setValue(listItems.isEmpty());
    } else if (!CollectionUtils.isEmpty(memberList.getValue())) {
      listItems.addAll(combineItems(memberList.getValue(), new ArrayList<>()));
      listItems.add(new ListItem(333));
    } else {
      // A later page with no members and a total of 20 or fewer lists the child departments
      // instead.
      listItems.addAll(combineItems(new ArrayList<>(),
          departmentRepository.getChildDepartmentList(currentDepartment.getId())));
    }

    return listItems;
  }

  private void postResult(int offset, boolean isFirstPage, List<ListItem> listItems) {
    // Posts the offset, e.g. 20 after selectPosition(19).
    loadedCount.setValue(offset);
    if (isFirstPage) {
      firstPageItems.setValue(listItems);
    } else {
      nextPageItems.setValue(listItems);
    }
  }

  @Override
  public void requestMyDepartment() {
    // Marked before the reload so the flag is set even if loading fails.
    isRootDepartment.setValue(true);
    loadDepartments();
  }
  
  /**
   * Builds departments first, then members, each in input order.
   */
  private List<ListItem> combineItems(final List<Member> members, final List<Department> departments) {
    List<ListItem> listItems = new ArrayList<>();
    for (Department department : departments) {
      listItems.add(new ListItem(department));
    }

    for (Member member : members) {
      listItems.add(new ListItem(member));
    }
    return listItems;
  }

  @Override
  public LiveData<LiveData<PagedList<Member>>> getMemberPages() {
    return pagedMemberList;
  }

  public MutableLiveData<Boolean> getEmptyStateData() {
    return emptyState;
  }

  @Override
  public LiveData<Boolean> isMyDepartmentHidden() {
    return isRootDepartment;
  }

  private LiveData<PagedList<Member>> createPagedMemberList() {
    MemberDataSource.MemberDataSourceFactory
        dataSourceFactory = new MemberDataSource.MemberDataSourceFactory(memberRepository, false, -1L, false);

    PagedList.Config pagedListConfig =
        new PagedList.Config.Builder().setPageSize(20)
            .setInitialLoadSizeHint(20)
            .build();

    LivePagedListBuilder livePagedListBuilder = new LivePagedListBuilder<>(dataSourceFactory,
        pagedListConfig);

    // Only onZeroItemsLoaded is overridden, so emptyState becomes true when the initial load
    // returns nothing and is never reset here.
    livePagedListBuilder.setBoundaryCallback(new PagedList.BoundaryCallback<Member>() {
      @Override
      public void onZeroItemsLoaded() {
        emptyState.setValue(true);
      }
    });

    // The raw builder needs this cast; loading starts at key 0.
    return (LiveData<PagedList<Member>>) livePagedListBuilder
        .setInitialLoadKey(0)
        .build();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Disposes all subscriptions, including the member-event one started in the constructor.
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
  }
}
