/*
 * Shows the member picker of the filter screen and returns the chosen member's id as its result.
 * It builds a MemberAdapter with info icons and clickable rows. Row clicks go to finishWithResult
 * and throttled info-icon clicks open the profile screen. Member lists from the view model are fed
 * into the adapter along with the current search text. A MemberSubscriber, registered on the
 * fragment lifecycle, works with a scroll tracker over the same adapter, and status changes from
 * member events are pushed into the adapter one member at a time.
 */
package com.dorvitro.messenger.ui.filter.member;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.filter.BaseFilterFragment;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MemberFilterFragment extends BaseFilterFragment {
    private MemberAdapter memberAdapter;

    public static MemberFilterFragment newInstance() {
        return new MemberFilterFragment();
    }

    @Override
    protected FilterType getFilterType() {
        return FilterType.MEMBER;
    }

    @Override
    protected void initFragment() {
        Set<MemberViewHolderStyle> styles = new HashSet<>();
        styles.add(MemberViewHolderStyle.ShowInfoIcon);
        styles.add(MemberViewHolderStyle.Clickable);

        memberAdapter = new MemberAdapter(styles);
        memberAdapter.getItemClicks().subscribe(this::selectMember, BaseLog::w);
        // throttleFirst keeps only the first info click in each 200 ms window, so a double tap
        // opens one profile screen.
        memberAdapter.getInfoClicks().throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(this::openProfile, BaseLog::w);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(memberAdapter);

        // 멤버 상태 변경사항을 RecyclerView로 Propagate
        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(recyclerView);
        scrollStateTracker.setAdapter(memberAdapter);
        // Assigns the memberSubscriber field inherited from the base class; adding it as a
        // lifecycle observer ties its work to this fragment's lifecycle.
        memberSubscriber = new MemberSubscriber(memberAdapter, scrollStateTracker);
        getLifecycle().addObserver(memberSubscriber);
    }

    private void selectMember(Member member) {
        finishWithResult(member.getId());
    }

    @Override
    protected void onMemberEvent(MemberEvent memberEvent) {
        memberAdapter.updateMember(memberEvent.getMember());
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();

        viewModel.getMembersLiveData().observe(this, this::showMembers);
    }

    @Override
    protected Set<String> getExcludedIds() {
        return Collections.emptySet();
    }

    private void openProfile(Member member) {
        ProfileActivity.start(getActivity(), member.getId());
    }

    public void showMembers(List<Member> members) {
        // Skips the update while the fragment is being removed, so a late LiveData delivery does
        // not rebind rows.
        if (isRemoving()) return;

        memberAdapter.updateMembers(getSearchText(), members);

        // Called directly so the no-result view is refreshed after every new list, not only when a
        // search is reset.
        onSearchReset();
    }

    @Override
    protected void onSearchReset() {
        setNoResultVisible(memberAdapter.isEmpty());
    }

    @Override
    protected String getResultKey() {
        return "extra_selected_member_id";
    }

}
