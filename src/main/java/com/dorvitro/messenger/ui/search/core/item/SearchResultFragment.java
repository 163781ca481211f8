/*
 * Shows the combined channel and member search results in a RecyclerView and turns the adapter's
 * click events into navigation. onViewCreated builds the progress bar and the list, and
 * onActivityCreated then observes the SearchViewModel owned by the parent fragment, so the adapter
 * exists before observation begins. Results come in from outside through showResults, while the
 * view model drives the loading indicator and member status refreshes. Each event either returns a
 * channel id to the calling activity and finishes it, opens a profile, or starts direct channel
 * creation and finishes.
 */
package com.dorvitro.messenger.ui.search.core.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.ui.search.core.SearchEvent;
import com.dorvitro.messenger.ui.search.core.SearchResultView;
import com.dorvitro.messenger.ui.search.viewmodel.SearchViewModel;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchResultFragment extends Fragment implements SearchResultView<SearchItem> {

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    private SearchResultAdapter adapter;
    private View progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout attributes are not applied.
        return inflater.inflate(R.layout.fragment_search_result, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both are set up before onActivityCreated, because the observers there use the progress
        // bar and the adapter.
        initProgressBar(view);
        initRecyclerView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        observeViewModel();
    }

    private void observeViewModel() {

        // Nothing is observed while the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        // Scoped to the parent fragment, so this instance is shared with any code asking that
        // parent for a SearchViewModel.
        SearchViewModel viewModel = ViewModelProviders.of(getParentFragment()).get(SearchViewModel.class);
        viewModel.isChannelLoading().observe(getViewLifecycleOwner(), this::updateProgress);
        // Observers follow the view lifecycle and stop when the view is destroyed; each member
        // event triggers a status refresh in the adapter.
        viewModel.getSelectedMember().observe(getViewLifecycleOwner(), adapter::updateMemberStatus);
    }

    private void updateProgress(Boolean show) {

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResults(String query, List<SearchItem> items) {

        // Results delivered before initRecyclerView has run are dropped.
        if (adapter != null) {
            adapter.setResults(query, items);
        }
    }

    @Override
    public void onItemsLoaded(List<SearchItem> items) {
        // 채널에 무한 스크롤은 지원하지 않는다.
    }

    private void initProgressBar(View view) {

        progressBar = view.findViewById(R.id.progress_bar);
    }

    private void initRecyclerView(View rootView) {

        RepositoryHolder repositoryHolder = new RepositoryHolder();
        // The current member id lets the adapter mark the user's own rows and is passed to
        // private-channel holders.
        String myMemberId = repositoryHolder.getTenantContext().getMemberId();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.search_list);
        recyclerView.setHasFixedSize(true);
        // Ten off-screen rows are kept before their holders are recycled.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        WrapedLinearLayoutManager layoutManager = new WrapedLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SearchResultAdapter(myMemberId);
        // Events are delivered on the main thread and only the first in each 200 ms window passes,
        // so a quick double tap leads to one navigation; errors are only logged.
        adapter.getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(200L, TimeUnit.MILLISECONDS)
                .subscribe(this::handleEvent, BaseLog::w);

        recyclerView.setAdapter(adapter);

        // MemberSubscriber follows the fragment view's lifecycle and asks the adapter which member ids
        // are on screen.
        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(recyclerView);
        scrollStateTracker.setAdapter(adapter);
        MemberSubscriber memberSubscriber = new MemberSubscriber(adapter, scrollStateTracker);
        getViewLifecycleOwner().getLifecycle().addObserver(memberSubscriber);
    }

    private void handleEvent(SearchEvent searchEvent) {

        Intent resultIntent = new Intent();

        // ACTION_LOAD_MORE and ACTION_CHANNEL_MESSAGE have no case and do nothing here.
        switch (searchEvent) {
            case ACTION_PRIVATE_CHANNEL:
            case ACTION_DIRECT_MEMBER:

                // A direct-member event is handled like a private channel: only its channel id is
                // returned.
                resultIntent.putExtra("com.dorvitro.messenger.extra.channelId", searchEvent.getChannelId());

                if (getActivity() != null) {
                    // RESULT_OK with the channel id goes back to whoever started this activity for
                    // a result.
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }

                break;

            case ACTION_MEMBER_INFO:
                // The profile opens on top, and the search stays open.
                ProfileActivity.start(getContext(), searchEvent.getMemberId());

                break;

            case ACTION_CREATE_DIRECT_CHANNEL:
                Intent intent = new Intent("com.dorvitro.messenger.action.createDirectChannel");
                intent.putExtra("com.dorvitro.messenger.extra.memberId", searchEvent.getMemberId());
                // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already in
                // the task instead of stacking a new one; search is finished afterwards.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
        }
    }
}
