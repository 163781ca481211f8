/*
 * Builds the organization tab from OrganizationViewModel2, created with the organization, member
 * and setting repositories. The chart side and a paged member list share the screen. The chart
 * side is a department path, a chart view and a department/member list, all fed by the view
 * model's LiveData. showChart makes one of chartLayout and memberListView visible once
 * isOrganizationChartEnabled answers. Clicks flow back as Rx streams to the view model (page
 * requests, path selection) or open a profile. Every subscription sits in one CompositeDisposable
 * that is cleared with the view.
 */
package com.dorvitro.messenger.ui.main.organization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.common.widget.DepartmentHorizontalScrollView;
import com.dorvitro.messenger.ui.invite.view.InviteAdapter;
import com.dorvitro.messenger.ui.invite.view.ListItem;
import com.dorvitro.messenger.ui.invite.view.OrganizationChartView;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.EnumSet;
import java.util.List;

/**
 * The organization tab. With the organization chart on, it shows the path of departments down to
 * the member's own and, for the selected department, its child departments and members (more
 * pages as the list is scrolled); a department opens the next level. With the chart off (a LITE
 * plan, or the tenant's setting), every member is listed page by page. A member opens the profile.
 */
public class OrganizationFragment extends Fragment {

    /**
     * Held through the interface, though the instance is OrganizationViewModel2, which
     * ViewModelProviders keeps across view re-creation.
     */
    private OrganizationViewModel viewModel;
    /**
     * Cleared in onDestroyView and filled again in onViewCreated, so its subscriptions live as
     * long as the view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private View chartLayout;
    private DepartmentHorizontalScrollView departmentPathView;
    private View myDepartmentButton;
    private OrganizationChartView organizationChartView;
    private InviteAdapter departmentAdapter;
    private RecyclerView memberListView;
    private View emptyView;
    private MemberPageAdapter memberPageAdapter;

    /** Members loaded so far in the selected department, which is the next page's offset. */
    private int loadedMemberCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chartLayout = view.findViewById(R.id.organization_chart_layout);
        departmentPathView = view.findViewById(R.id.department_path_view);
        myDepartmentButton = view.findViewById(R.id.my_department_button);
        organizationChartView = view.findViewById(R.id.organization_chart_view);
        memberListView = view.findViewById(R.id.member_list);
        emptyView = view.findViewById(R.id.member_list_empty);

        // The factory is used only the first time; a re-created view gets the existing view model
        // back, with the repositories it was built with.
        OrganizationViewModel2.OrganizationViewModelFactory factory = new OrganizationViewModel2.OrganizationViewModelFactory(
                DataComponent.getOrganizationRepository(),
                DataComponent.getMessengerMemberRepository(),
                new RepositoryHolder().getSettingRepository());
        viewModel = ViewModelProviders.of(this, factory).get(OrganizationViewModel2.class);

        // Both setups run before the chart question is asked, so whichever list ends up shown
        // already has its observers.
        setupChart(view);
        setupMemberPages();

        // Subscribing is what starts the loading, and until it answers both layouts keep their
        // initial visibility.
        disposables.add(viewModel.isOrganizationChartEnabled()
                .subscribe(this::showChart, BaseLog::w));
    }

    private void setupChart(View view) {
        RecyclerView departmentMemberList = view.findViewById(R.id.department_member_list);
        departmentMemberList.setLayoutManager(new LinearLayoutManager(getContext()));
        departmentAdapter = new InviteAdapter(false);
        departmentMemberList.setAdapter(departmentAdapter);

        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(departmentMemberList);
        scrollStateTracker.setAdapter(departmentAdapter);
        getViewLifecycleOwner().getLifecycle().addObserver(new MemberSubscriber(departmentAdapter, scrollStateTracker));

        // A department click is only handed to the path view; the view model hears of departments
        // solely through the path view's getSelectedDepartment stream below.
        disposables.add(departmentAdapter.getDepartmentClickObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openDepartment, BaseLog::w));
        disposables.add(departmentAdapter.getMemberClickObservable()
                .subscribe(this::openProfile, BaseLog::w));
        // The adapter emits a member position when it needs more, and the page after it arrives
        // through getSelectableMembers.
        disposables.add(departmentAdapter.getPageRequestObservable()
                .subscribe(viewModel::selectPosition, BaseLog::w));
        disposables.add(departmentPathView.getSelectedDepartment()
                .subscribe(viewModel::selectDepartment, BaseLog::w));
        myDepartmentButton.setOnClickListener(v -> viewModel.requestMyDepartment());

        viewModel.getDepartments().observe(getViewLifecycleOwner(), this::showDepartmentPath);
        viewModel.getSelectedMembers().observe(getViewLifecycleOwner(), this::showFirstPage);
        viewModel.getSelectableMembers().observe(getViewLifecycleOwner(), this::showNextPage);
        viewModel.getMemberStatus().observe(getViewLifecycleOwner(), this::updateMemberStatus);
        // A null value counts as not hidden, so the button shows.
        viewModel.isMyDepartmentHidden().observe(getViewLifecycleOwner(),
                hidden -> myDepartmentButton.setVisibility(Boolean.TRUE.equals(hidden) ? View.GONE : View.VISIBLE));
    }

    private void setupMemberPages() {
        memberListView.setLayoutManager(new LinearLayoutManager(getContext()));
        memberPageAdapter = new MemberPageAdapter();
        memberListView.setAdapter(memberPageAdapter);

        viewModel.getMemberPages().observe(getViewLifecycleOwner(), this::observeMemberPages);
        // Only a TRUE value shows the empty view; null hides it.
        viewModel.isEmptyState().observe(getViewLifecycleOwner(),
                empty -> emptyView.setVisibility(Boolean.TRUE.equals(empty) ? View.VISIBLE : View.GONE));
    }

    /**
     * A null answer counts as chart off, so the paged member list is shown.
     */
    private void showChart(Boolean enabled) {
        boolean chart = Boolean.TRUE.equals(enabled);
        chartLayout.setVisibility(chart ? View.VISIBLE : View.GONE);
        memberListView.setVisibility(chart ? View.GONE : View.VISIBLE);
    }

    private void observeMemberPages(LiveData<PagedList<Member>> pages) {
        // Each inner LiveData is observed with the view's lifecycle, and its PagedLists replace
        // the adapter's list, which diffs them with the callback below.
        pages.observe(getViewLifecycleOwner(), memberPageAdapter::submitList);
    }

    /**
     * The path runs from the top department down to the member's own, which the path view selects
     * (its selection reaches the view model through getSelectedDepartment).
     */
    private void showDepartmentPath(List<Department> departments) {
        // An empty path is skipped, so the path view keeps what it showed before.
        if (departments.isEmpty()) {
            return;
        }
        departmentPathView.setDepartments(departments);
    }

    private void openDepartment(Department department) {
        departmentPathView.addDepartment(department);
    }

    private void openProfile(Member member) {
        ProfileActivity.start(getActivity(), member.getId());
    }

    private void showFirstPage(List<ListItem> items) {
        organizationChartView.setDepartmentItemList(items);
        departmentAdapter.setItems(items);
        // Departments are not counted, because the count is the member offset. Example: 2 child
        // departments and 30 members give 30, and setPage gets 29; with no members setPage gets
        // -1.
        loadedMemberCount = countMembers(items);
        departmentAdapter.setPage(loadedMemberCount - 1);
    }

    private void showNextPage(List<ListItem> items) {
        departmentAdapter.appendItems(items);
        // Appended pages add only their members: 30 more after the first 30 make 60, and setPage
        // gets 59.
        loadedMemberCount += countMembers(items);
        departmentAdapter.setPage(loadedMemberCount - 1);
    }

    private static int countMembers(List<ListItem> items) {
        int count = 0;
        for (ListItem item : items) {
            if (item.getType() == ListItem.MEMBER) {
                count++;
            }
        }
        return count;
    }

    private void updateMemberStatus(MemberEvent event) {
        // A member event is handed to the adapter's updateMember, and loadedMemberCount is left
        // unchanged.
        departmentAdapter.updateMember(event.getMember());
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the container usable for the subscriptions onViewCreated
        // adds when the view is made again.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Every member, page by page, when the chart is off.
     */
    private class MemberPageAdapter extends PagedListAdapter<Member, MemberViewHolder> {

        MemberPageAdapter() {
            super(new DiffUtil.ItemCallback<Member>() {
                @Override
                public boolean areItemsTheSame(@NonNull Member oldItem, @NonNull Member newItem) {
                    // Rows keep their identity through isSame and are rebound only when equals
                    // reports a change.
                    return oldItem.isSame(newItem);
                }

                @Override
                public boolean areContentsTheSame(@NonNull Member oldItem, @NonNull Member newItem) {
                    return oldItem.equals(newItem);
                }
            });
        }

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return MemberViewHolder.create(parent, EnumSet.of(MemberViewHolderStyle.ShowInfoIcon, MemberViewHolderStyle.Clickable));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            Member member = getItem(position);
            // A position without a loaded member, a placeholder, is left unbound.
            if (member == null) {
                return;
            }
            holder.bind(member);
            // The listener is set on each bind, so a reused holder opens the member it now shows.
            holder.setOnProfileClickListener(v -> openProfile(member));
        }
    }
}
