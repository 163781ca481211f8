/*
 * Shared behaviour for the message-search result screens. onViewCreated binds the progress bar,
 * the filter bar and the result list. Later, onActivityCreated takes a SearchViewModel scoped to
 * the parent fragment and observes its channel, member, keyword and loading state to refresh the
 * filter items and the progress bar. A filter tap opens FilterActivity with request code 99, and
 * the returned choice is applied to the view model. Adapter events either ask the view model to
 * reload or end the host activity with the chosen channel and message ids. Results arrive through
 * the SearchResultView callbacks, showResults and onItemsLoaded.
 */
package com.dorvitro.messenger.ui.search.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.ui.filter.FilterActivity;
import com.dorvitro.messenger.ui.filter.FilterResult;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.search.core.SearchEvent;
import com.dorvitro.messenger.ui.search.core.SearchResultView;
import com.dorvitro.messenger.ui.search.core.view.SearchMessageFilter;
import com.dorvitro.messenger.ui.search.viewmodel.SearchViewModel;
import com.dorvitro.messenger.util.system.KeyboardUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public abstract class SearchMessageBaseFragment extends Fragment implements SearchResultView<SearchedMessage> {

    private RecyclerView resultList;
    private View progressBar;
    private SearchMessageAdapter adapter;
    protected SearchViewModel viewModel;
    private SearchMessageFilter filterView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initProgressBar(view);
        initFilter(view);
        initRecyclerView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing here, after onViewCreated, means filterView and progressBar already exist when
        // the LiveData observers deliver their first values.
        observeViewModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 matches the request made in openFilterScreen. Any other result is ignored.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            // The parsed result is moved to the main thread before it is applied. Errors are only
            // logged.
            FilterActivity.observeResult(data).observeOn(AndroidSchedulers.mainThread()).subscribe(this::applyFilterResult, BaseLog::w);
        }
    }

    private void applyFilterResult(FilterResult result) {
        // A result type not listed here leaves the view model unchanged.
        switch (result) {
            case MENTION:
                viewModel.applyKeyword(result.getMentionType());
                break;
            case CHANNEL:
                viewModel.applyChannelFilter(result.getChannelId());
                break;
            case MEMBER:
                viewModel.applyMemberFilter(result.getMemberId());
                break;
        }
    }

    private void initProgressBar(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
    }

    private void initRecyclerView(View view) {
        resultList = (RecyclerView) view.findViewById(R.id.search_list);

        // Tells the list that adapter changes don't alter its own size, and keeps up to 10
        // off-screen rows cached.
        resultList.setHasFixedSize(true);
        resultList.setItemViewCacheSize(10);
        resultList.setDrawingCacheEnabled(true);
        resultList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);


        WrapedLinearLayoutManager linearLayoutManager = new WrapedLinearLayoutManager(getContext());
        resultList.setLayoutManager(linearLayoutManager);
        createAdapter();
    }

    /**
     * Builds a fresh adapter, subscribes to its events and attaches it. This runs at init and
     * again on every showResults, so each result set gets its own adapter and subscription.
     */
    private void createAdapter() {
        adapter = new SearchMessageAdapter();
        adapter.getEvents().subscribe(this::onSearchEvent, BaseLog::w);
        resultList.setAdapter(adapter);
    }

    private void onSearchEvent(SearchEvent event) {
        // Load-more from the trailing row is turned into a view-model reload. The next page comes
        // back through onItemsLoaded.
        if (event.equals(SearchEvent.ACTION_LOAD_MORE)) {
            viewModel.reload();
        } else if (event.equals(SearchEvent.ACTION_CHANNEL_MESSAGE)) {
            // The chosen ids go back to the calling activity under these extra keys and the
            // activity finishes. Nothing happens if the fragment is detached.
            Intent intent = new Intent();
            intent.putExtra("com.dorvitro.messenger.extra.channelId", event.getChannelId());
            intent.putExtra("com.dorvitro.messenger.extra.messageId", event.getMessageId());
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity ().finish ();
            }
        }
    }

    @Override
    public void showResults(String query, List<SearchedMessage> items) {
        // A new adapter per result set means pages appended to the previous query's list are not
        // carried into the new one.
        createAdapter();
        adapter.setResults(query, items);
    }

    @Override
    public void onItemsLoaded(List<SearchedMessage> items) {
        // Pages that arrive before the list is set up are dropped.
        if (adapter != null) {
            adapter.finishLoading(items);
        }
    }

    protected void observeViewModel() {
        if (getActivity() != null) {
            // Scoping to the parent fragment lets sibling result fragments under the same parent
            // share one view model. viewModel stays unassigned if no activity is attached.
            viewModel = ViewModelProviders.of(getParentFragment()).get(SearchViewModel.class);
            viewModel.getChannelFilter().observe(this, this::observeChannelFilter);
            viewModel.getMemberFilter().observe(this, this::updateMemberFilter);
            viewModel.getKeyword().observe(this, this::updateMentionFilter);
            viewModel.isLoading().observe(this, this::setProgressVisible);
        }
    }

    private void setProgressVisible(Boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void openFilterScreen(FilterType filterType, String channelId) {
        // The progress bar is only used as a view handle so the keyboard can be hidden.
        KeyboardUtil.hideKeyboard(getContext(), progressBar);
        Intent intent = FilterActivity.createIntent(getContext(), filterType, channelId);
        startActivityForResult(intent, 99);
    }

    private void initFilter(View parentView) {
        filterView = (SearchMessageFilter) parentView.findViewById(R.id.search_filter);
        filterView.getFilterClickObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFilterClicked);
    }

    private void onFilterClicked(FilterType filterType) {
        // Passes the view model's current channel id to the filter screen together with the tapped
        // filter type.
        openFilterScreen(filterType, viewModel.currentChannelId());
    }

    private void observeChannelFilter(String channelId) {
        // The title is fetched asynchronously, and the channel filter item is updated on the main
        // thread once it arrives.
        viewModel.getChannelTitle(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> updateChannelFilter(channelId, title), BaseLog::w);
    }

    private void updateChannelFilter(String channelId, String title) {
        filterView.setItem(FilterType.CHANNEL, title, viewModel.isChannelArchived(channelId));
    }

    private void updateMemberFilter(String memberId) {
        // Member and mention filter items are resolved synchronously and are never marked
        // archived.
        String memberName = viewModel.getMemberName(memberId);
        filterView.setItem(FilterType.MEMBER, memberName, false);
    }

    private void updateMentionFilter(String keyword) {
        String mentionStatus = viewModel.getMentionFilterName(keyword);
        filterView.setItem(FilterType.MENTION, mentionStatus, false);
    }
}
