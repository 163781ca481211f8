/*
 * Shows the mention picker of the filter screen and returns the selected mention type string as
 * its result. It creates a MentionAdapter for the current tenant's member id and feeds it mention
 * types from the view model. The no-result view is updated whenever new types arrive, and member
 * events are ignored.
 */
package com.dorvitro.messenger.ui.filter.mention;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.ui.filter.BaseFilterFragment;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MentionFilterFragment extends BaseFilterFragment {
    private MentionAdapter memberAdapter;

    public static MentionFilterFragment newInstance() {
        return new MentionFilterFragment();
    }

    @Override
    protected FilterType getFilterType() {
        return FilterType.MENTION;
    }

    @Override
    protected void initFragment() {
        RepositoryHolder repositoryHolder = new RepositoryHolder();
        // Reads the current member id from the tenant context so the adapter can show that member
        // on the "me" row.
        String myId = repositoryHolder.getTenantContext().getMemberId();

        memberAdapter = new MentionAdapter(myId, memberRepository);
        // Selection events are moved to the Android main thread before finishWithResult receives
        // the type string.
        memberAdapter.getSelectionEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishWithResult, BaseLog::w);

        recyclerView.setAdapter(memberAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        viewModel.getMentionsLiveData().observe(this, this::showMentionTypes);
    }

    @Override
    protected void onMemberEvent(MemberEvent memberEvent) { }

    @Override
    protected Set<String> getExcludedIds() {
        return Collections.emptySet();
    }

    private void showMentionTypes(List<String> mentionTypes) {
        memberAdapter.setMentionTypes(mentionTypes);

        onSearchReset();
    }

    @Override
    protected void onSearchReset() {
        setNoResultVisible(memberAdapter.isEmpty());
    }

    @Override
    protected String getResultKey() {
        // Key under which the selected mention type is returned; it differs from the member
        // picker's key, so callers can tell the two results apart.
        return "extra_selected_mention_type";
    }
}
