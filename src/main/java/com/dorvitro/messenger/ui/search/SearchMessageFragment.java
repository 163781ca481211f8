/*
 * Message search screen, opened for a SearchBy mode and optionally a channel. Once the base has
 * created the view model it reads its arguments, passes the channel to the view model's filter and
 * hosts a child result fragment chosen by mode. View-model results go to that child, replacing the
 * list on a new search and appending on a further page. Typing alone does not search here; only
 * the search action in the base class does.
 */
package com.dorvitro.messenger.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.ui.search.core.SearchResultView;
import com.dorvitro.messenger.ui.search.core.fragment.MentionSearchMessageFragment;
import com.dorvitro.messenger.ui.search.core.fragment.SearchMessageBaseFragment;
import com.dorvitro.messenger.ui.search.core.fragment.SearchMessageFragment2;
import com.dorvitro.messenger.ui.search.tab.SearchTab;

import java.util.List;

public class SearchMessageFragment extends SearchBaseFragment {

    /**
     * Keys for this fragment's arguments Bundle; EXTRA_KEY_SEARCH_BY is instead the intent extra
     * SearchActivity reads.
     */
    static final String ARGS_SEARCH_BY = "args_search_by";
    static final String ARGS_CHANNEL_ID = "args_channel_id";
    static final String EXTRA_KEY_SEARCH_BY = "extra_search_by";
    private SearchBy searchBy;
    private SearchResultView resultView;

    public static SearchMessageFragment newChannelInstance(String channelId, SearchBy searchBy) {
        SearchMessageFragment fragment = new SearchMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_CHANNEL_ID, channelId);
        args.putSerializable(ARGS_SEARCH_BY, searchBy);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchMessageFragment newInstance(SearchBy searchBy) {
        SearchMessageFragment fragment = new SearchMessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_SEARCH_BY, searchBy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHintRes(SearchTab.MESSAGE.getPlaceholderResId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super, which has created viewModel, because loadArguments calls
        // selectChannelFilter on it.
        loadArguments();
    }

    @Override
    protected void onQueryChanged(String query) {
        // searches run on the IME search action
    }

    @Override
    protected void onMessagesSearched(List<SearchedMessage> searchedMessages) {
        // Results can still arrive while the fragment is being removed; they are dropped then.
        if(isRemoving()) {
            return;
        }

        // A mention search shows results even for an empty query, while a member search with an
        // empty query clears them instead.
        if (query.length() > 0 || SearchBy.MENTION.equals(searchBy)) {
            updateResults(searchedMessages);
        } else {
            onQueryEmpty();
        }
    }

    @Override
    protected void onMoreMessagesLoaded(List<SearchedMessage> searchedMessages) {
        if(isRemoving()) {
            return;
        }

        appendResults(searchedMessages);
    }

    @Override
    protected void onQueryEmpty() {
        if(isRemoving()) {
            return;
        }

        updateResults(null);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        // Without arguments, searchBy, the channel filter and resultView all stay unset.
        if (bundle == null) {
            return;
        }

        String channelId = bundle.getString(SearchMessageFragment.ARGS_CHANNEL_ID);
        searchBy = (SearchBy) bundle.getSerializable(SearchMessageFragment.ARGS_SEARCH_BY);
        viewModel.selectChannelFilter(channelId);
        // After recreation the child fragment manager has already restored the result fragment, so
        // it is reused instead of a second one being added.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.search_message_fragment);
        if (restored instanceof SearchResultView) {
            resultView = (SearchResultView) restored;
        } else {
            resultView = createResultView();

            addResultFragment();
        }
        showTitle();
    }

    private SearchResultView createResultView() {
        // Only MEMBER picks SearchMessageFragment2; MENTION and a null searchBy both get the
        // mention fragment.
        if (SearchBy.MEMBER.equals(searchBy)) {
            return SearchMessageFragment2.newInstance();
        }

        return MentionSearchMessageFragment.newInstance();
    }

    private void showTitle() {
        if (searchBy != null) {
            setTitleRes(searchBy.getTitleResId());
        }
    }

    private void addResultFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The cast assumes the result view is a SearchMessageBaseFragment, as the transaction
        // needs a Fragment.
        transaction.add(R.id.search_message_fragment, (SearchMessageBaseFragment)resultView);
        transaction.commit();
    }

    private void updateResults(List<SearchedMessage> searchedMessages) {
        resultView.showResults(query, searchedMessages);
    }

    private void appendResults(List<SearchedMessage> searchedMessages) {
        resultView.onItemsLoaded(searchedMessages);
    }

    public enum SearchBy {
        /**
         * -1 is the value setTitleRes skips, so a member search keeps its text field while MENTION
         * shows a title in its place.
         */
        MEMBER(-1),
        MENTION(R.string.channel_more_mention)
        ;

        private final int titleResId;

        SearchBy(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }
}
