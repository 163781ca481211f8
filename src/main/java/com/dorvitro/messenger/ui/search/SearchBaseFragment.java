/*
 * Shared base for the search fragments: it owns the search field, the clear and back buttons, the
 * optional title, the keyboard and a SearchViewModel whose message results it passes to
 * subclasses. Text changes update the clear button and the stored query, then call onQueryChanged
 * or onQueryEmpty; the IME search action or Enter hides the keyboard and runs search with that
 * query. Views are bound in onViewCreated and the view model and back handler are set up later in
 * onActivityCreated, so subclasses overriding initViews or initViewModel call super first.
 */
package com.dorvitro.messenger.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.search.viewmodel.SearchRepository;
import com.dorvitro.messenger.ui.search.viewmodel.SearchViewModel;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.KeyboardUtil;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public abstract class SearchBaseFragment extends Fragment {

    protected SearchViewModel viewModel;
    private ViewFragmentHandler navigationListener;

    /**
     * Last query the text watcher accepted; it starts empty, so text that stays empty triggers no
     * callback.
     */
    protected String query = "";
    private EditText searchView;
    private TextView titleView;
    private View clearButton;

    /**
     * These getters read fixed extra keys and return null for a null intent as well as for a
     * missing extra.
     */
    public static String getMemberId(Intent intent) {
        if (intent == null) return null;
        return intent.getStringExtra("com.dorvitro.messenger.extra.memberId");
    }

    public static String getChannelId(Intent intent) {
        if (intent == null) return null;
        return intent.getStringExtra("com.dorvitro.messenger.extra.channelId");
    }

    public static String getMessageId(Intent intent) {
        if (intent == null) return null;
        return intent.getStringExtra("com.dorvitro.messenger.extra.messageId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        setupSearchView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViewModel();
        attachNavigationListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        showKeyboardIfNeeded();
    }

    protected void initViews(View root) {
        searchView = root.findViewById(R.id.search_view);
        // A hardware Enter is turned into an IME search action, so it goes through onEditorAction
        // like the keyboard's search key.
        searchView.setOnKeyListener(this::onSearchKey);

        titleView = root.findViewById(R.id.search_title);
        clearButton = root.findViewById(R.id.btn_clear_text);
        clearButton.setOnClickListener(this::clearQuery);

        root.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
    }

    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter is handled; the key-up is left to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return true;
        }

        return false;
    }

    private void clearQuery(View view) {
        searchView.setText("");
    }

    private void onBackClicked(View v) {
        if (navigationListener != null) {
            navigationListener.handleFragmentView(v, this);
        }
    }

    /**
     * -1 means no title and leaves the search field showing; any other id hides the field and
     * shows that title instead, as MENTION's title does.
     */
    protected void setTitleRes(int titleResId) {
        if (titleResId != -1) {
            searchView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleResId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    protected void initViewModel() {
        // The repositories are built on every call, but ViewModelProviders only uses the factory
        // when no SearchViewModel exists yet for this fragment.
        LoginRepository tenantRepository = new RepositoryHolder().getTenantContext();
        ChannelRepository channelRepository = DataComponent.getChannelRepository();
        MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
        SearchRepository searchRepository =
                new SearchRepository(
                        tenantRepository
                        , channelRepository
                        , memberRepository
                        , DataComponent.getCommandRepository()
                        , new RepositoryHolder().getSettingRepository()
                );

        viewModel = ViewModelProviders.of(this, new SearchViewModel.SearchViewModelFactory(getActivity().getApplication(),
                memberRepository, channelRepository, searchRepository)).get(SearchViewModel.class);

        // The fragment itself is the lifecycle owner, so these observers follow the fragment's
        // lifecycle rather than its view's.
        viewModel.getMessages().observe(this, this::onMessagesSearched);
        viewModel.getMoreMessages().observe(this, this::onMoreMessagesLoaded);
    }

    protected abstract void onMessagesSearched(List<SearchedMessage> searchedMessages);

    protected abstract void onMoreMessagesLoaded(List<SearchedMessage> searchedMessages);

    private void attachNavigationListener() {
        // Without a handler the back button does nothing; the mismatch is only logged.
        if (getActivity() instanceof ViewFragmentHandler) {
            navigationListener = (ViewFragmentHandler) getActivity();
        } else {
            BaseLog.e("Activity should be implements OnFullScreenNavigationButtonClickListener.");
        }
    }

    private void setupSearchView() {
        searchView.addTextChangedListener(textWatcher);
        // Focus is requested now and once more when the posted task runs on the view's message
        // queue.
        searchView.post(this::requestSearchFocus);
        searchView.requestFocus();
        searchView.setOnEditorActionListener(this::onEditorAction);
    }

    private void requestSearchFocus() {
        searchView.requestFocus();
    }

    /**
     * Returning true consumes the search action so the IME does no default handling for it.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            search();
            return true;
        }
        return false;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String query = searchView.getText().toString();
            // The clear button shows for any non-empty text, spaces only included, while
            // updateQuery treats spaces-only text as empty.
            updateClearButton(StringUtils.isNotEmpty(query));
            updateQuery(query);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private void updateQuery(String query) {
            // Text equal to the stored query is ignored, so subclasses are not called twice for
            // the same query.
            if (query.equals(SearchBaseFragment.this.query)) return;
            SearchBaseFragment.this.query = query;
            // The check is on the trimmed text: "  " is stored as the query but routed to
            // onQueryEmpty.
            if (!TextUtils.isEmpty(query.trim())) {
                onQueryChanged(query);
            } else {
                onQueryEmpty();
            }
        }

        private void updateClearButton(boolean show) {
            clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the handler means the fragment holds no reference to its activity after
        // destruction.
        hideKeyboard();
        navigationListener = null;
    }

    protected void setHintRes(int hintResId) {
        searchView.setHint(hintResId);
    }

    protected void search() {
        // Searches the stored query as is, which may be empty or spaces only, since neither the
        // IME action nor Enter checks it.
        viewModel.search(query, true);
    }

    protected abstract void onQueryChanged(String query);

    protected abstract void onQueryEmpty();

    private void hideKeyboard() {
        // searchView is only set once the view has been created, so calls before that do nothing.
        if (searchView != null) {
            KeyboardUtil.hide(searchView.getContext(), searchView);
        }
    }

    private void showKeyboardIfNeeded() {
        // The keyboard opens only for a visible, empty field, so a title-only screen or one with
        // text already in it does not raise it; it is shown 200 ms after the post.
        if (searchView != null && searchView.getVisibility() == View.VISIBLE && StringUtils.isEmpty(searchView.getText())) {
            searchView.postDelayed(this::showKeyboard, 200L);
        }
    }

    private void showKeyboard() {
        KeyboardUtil.show(searchView.getContext(), searchView);
    }
}
