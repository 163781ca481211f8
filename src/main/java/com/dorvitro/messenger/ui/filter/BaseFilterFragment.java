/*
 * Hosts the shared search-and-pick screen that each filter subclass builds on. It binds the
 * layout, scopes a FilterViewModel to the fragment, and asks it to load once on start and again
 * after every edit of the search box. Subclasses supply the filter type, the excluded ids and the
 * result key, and they handle member events. Search text flows from the EditText through a private
 * TextWatcher into an Rx stream, then to loadItems and the view model. A pick ends the host
 * activity through finishWithResult and a close through cancelAndFinish; both hide the keyboard
 * first.
 */
package com.dorvitro.messenger.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.KeyboardUtil;
import com.dorvitro.messenger.util.ui.HighlightUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;
import java.util.Set;

public abstract class BaseFilterFragment extends Fragment {

  /**
   * Fetched once per fragment instance and handed to the view model factory, so the fragment and
   * its view model use the same repository.
   */
  protected final MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();

  protected RecyclerView recyclerView;
  protected MemberSubscriber memberSubscriber;
  protected FilterViewModel viewModel;

  private View noResultView;
  private View searchLayout;
  private View dividerView;
  private EditText searchView;
  private View deleteButton;
  private TextView titleView;

  /**
   * The channel id goes in under the same key that initViewModel reads back. The concrete subclass
   * comes from the filter type, and this bundle replaces any arguments that subclass's own factory
   * may have set.
   */
  public static BaseFilterFragment newInstance(FilterType filterType, String channelId) {
    Bundle args = new Bundle();
    args.putString("extra_channel_id", channelId);
    BaseFilterFragment fragment = filterType.createFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search_filter, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = getArguments();
    // Views are bound first because every later step reads them. The view model must exist before
    // the watcher is attached, since any text change calls loadItems on it.
    bindViews(view);
    initViewModel();
    setupSearchObserver();
    // Title and hint come from the subclass's getFilterType, not from the bundle; the bundle only
    // has to be non-null.
    applyArguments(args);
    initFragment();
    // The initial load uses an empty query, which for channel and member filters makes the view
    // model prepend the 'all' row.
    loadItems("");
  }

  private void applyArguments(Bundle args) {
    // Without arguments the title and hint stay as the layout defines them.
    if (args == null) {
      return;
    }
    FilterType filterType = getFilterType();
    applyFilterType(filterType);
    titleView.setText(filterType.getTitleResId());
  }

  private void applyFilterType(FilterType filterType) {
    // Only MENTION is built without a hint, so its screen shows no search box and no divider.
    if (filterType.hasHintResourceId()) {
      searchView.setHint(filterType.getHintResId());
    } else {
      searchLayout.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    }
  }

  private void bindViews(View view) {
    noResultView = view.findViewById(R.id.no_result_view);
    recyclerView = view.findViewById(R.id.search_member_list);
    searchLayout = view.findViewById(R.id.search_layout);
    dividerView = view.findViewById(R.id.divider_view);
    searchView = view.findViewById(R.id.search_view);
    deleteButton = view.findViewById(R.id.btn_delete_search_text);
    titleView = view.findViewById(R.id.title);
    view.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
    deleteButton.setOnClickListener(this::onDeleteClick);
  }

  private void onCloseClick(View v) {
    cancelAndFinish();
  }

  private void onDeleteClick(View v) {
    // Clearing the text fires the watcher, which hides this button and reloads with an empty
    // query.
    searchView.setText("");
  }

  private void setupSearchObserver() {
    SearchTextWatcher watcher = new SearchTextWatcher();
    // The subscription is made before the watcher is attached because a PublishSubject drops any
    // value sent while it has no subscriber.
    watcher.observeSearchText()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onSearchTextChanged);
    searchView.addTextChangedListener(watcher);
  }

  private void onSearchTextChanged(String text) {
    deleteButton.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
    // Each change, including each keystroke, triggers its own load.
    loadItems(text);
  }

  protected void initViewModel() {
    // With no arguments the channel id is empty, which makes the view model's member filter search
    // all members instead of one channel's.
    String channelId = getArguments() != null ? getArguments().getString("extra_channel_id") : "";
    FilterViewModel.FilterViewModelFactory factory = new FilterViewModel.FilterViewModelFactory(DataComponent.getChannelRepository(), memberRepository, channelId);
    // Scoped to this fragment, so the same view model comes back after a configuration change and
    // the factory is used only when none exists yet.
    viewModel = ViewModelProviders.of(this, factory).get(FilterViewModel.class);
    // Events arrive only while the fragment's lifecycle is active, since LiveData observation is
    // tied to that owner.
    viewModel.getMemberEventLiveData().observe(this, this::onMemberEvent);
  }

  protected abstract void onMemberEvent(MemberEvent memberEvent);

  protected String getSearchText() {
    return searchView.getText().toString();
  }

  private void loadItems(String text) {
    // The excluded-id set is passed by reference; on the CHANNEL_MEMBER path the view model adds
    // direct-channel member ids into it.
    viewModel.load(getFilterType(), text, getExcludedIds());
  }

  protected abstract FilterType getFilterType();

  protected abstract void initFragment();

  /**
   * FilterActivity.observeResult recognises only its channel, member and mention extra keys.
   */
  protected abstract String getResultKey();

  protected abstract Set<String> getExcludedIds();

  protected abstract void onSearchReset();

  protected void cancelAndFinish() {
    KeyboardUtil.hideKeyboard(getContext(), searchView);
    // No result is set, so the caller receives the activity's default cancelled result.
    getActivity().finish();
  }

  protected void finishWithResult(String data) {
    KeyboardUtil.hideKeyboard(getContext(), searchView);
    Intent intent = new Intent();
    intent.putExtra(getResultKey(), data);
    getActivity().setResult(Activity.RESULT_OK, intent);
    getActivity().finish();
  }

  protected void setNoResultVisible(boolean visible) {
    noResultView.setVisibility(visible ? View.VISIBLE : View.GONE);
    // The text is refreshed even when hiding, so it matches the current query the next time it is
    // shown.
    updateNoResultText();
  }

  private void updateNoResultText() {
    TextView noResultTextView = noResultView.findViewById(R.id.keyword_text);
    String searchText = getSearchText();
    if (StringUtils.isNotEmpty(searchText)) {
      // The query is wrapped in single quotes, so kim becomes 'kim', and that quoted span is what
      // gets highlighted inside the formatted message.
      String upperSearchText = "'" + searchText + "'";
      String notFoundFormatString = getContext().getString(R.string.no_invite_member);
      String noResultText = String.format(Locale.getDefault(), notFoundFormatString, upperSearchText);
      HighlightUtil.highlightText(
          noResultTextView,
          noResultText,
          R.color.color_708595,
          R.color.d_1,
          upperSearchText);
    } else {
      // An empty query gets a generic not-found message without highlighting.
      noResultTextView.setText(R.string.search_not_found);
    }
  }


  /**
   * Bridges EditText callbacks to Rx: only afterTextChanged emits, and it carries the whole
   * current text.
   */
  private static class SearchTextWatcher implements TextWatcher {
    private PublishSubject<String> searchSubject = PublishSubject.create();

    public Observable<String> observeSearchText() {
      // hide() stops callers from casting back to the subject and pushing their own values.
      return searchSubject.hide();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      searchSubject.onNext(s.toString());
    }
  }

}
