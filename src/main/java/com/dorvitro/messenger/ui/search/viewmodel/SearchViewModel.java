/*
 * Holds the state shared by the search screens: the keyword, channel and member filters, paged
 * message results, combined channel and member results, loading flags and member change events.
 * search picks what to query from the text and the stored keyword and hands the message request to
 * requestMessages, which replaces any pending request and posts a first page to messages or a
 * later page to moreMessages. Changing a filter or the keyword starts a new first-time search,
 * while searchChannels runs the combined search separately. Subscriptions end in onCleared, and
 * instances come from SearchViewModelFactory because the constructor needs repositories.
 */
package com.dorvitro.messenger.ui.search.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.filter.mention.MentionFilter;
import com.dorvitro.messenger.ui.search.core.item.SearchItem;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends AndroidViewModel {

    /**
     * Set by applyKeyword; message search uses it only when the text query is empty.
     */
    private MutableLiveData<String> keyword = new MutableLiveData<>();

    /**
     * Hold raw filter ids, which may be the FilterType fake id that currentChannelId and
     * currentMemberId turn into an empty string.
     */
    private MutableLiveData<String> channelFilter = new MutableLiveData<>();
    private MutableLiveData<String> memberFilter = new MutableLiveData<>();

    /**
     * A first-time search posts to messages and a later page posts to moreMessages.
     */
    private MutableLiveData<List<SearchedMessage>> messages = new MutableLiveData<>();
    private MutableLiveData<List<SearchedMessage>> moreMessages = new MutableLiveData<>();

    private MutableLiveData<List<SearchItem>> channelResults = new MutableLiveData<>();

    /**
     * loading covers message search and channelLoading the combined search; the results fragment
     * shows its progress bar from channelLoading.
     */
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> channelLoading = new MutableLiveData<>();
    /**
     * Set from each member event the repository emits.
     */
    private MutableLiveData<Member> selectedMember = new MutableLiveData<>();

    private final SearchRepository searchRepository;
    private final MemberRepository memberRepository;
    private final ChannelRepository channelRepository;
    /**
     * Member event subscription, disposed on its own in onCleared.
     */
    private Disposable disposable;
    private final CompositeDisposable searchDisposables = new CompositeDisposable();
    /**
     * The current message request, kept so a new request can remove it from searchDisposables,
     * which also disposes it.
     */
    private Disposable messageDisposable;

    /**
     * This is the zero-based page index for message paging. A first-time search resets it, and
     * every successful request advances it.
     */
    private int page = 0;

    /**
     * Last text given to search or searchChannels; reload and filter changes search with it again.
     */
    private String query;

    /* package */ SearchViewModel(@NonNull Application application, SearchRepository searchRepository, MemberRepository memberRepository, ChannelRepository channelRepository) {
        super(application);

        this.searchRepository = searchRepository;
        this.memberRepository = memberRepository;
        this.channelRepository = channelRepository;
        // Member events are observed from construction until onCleared.
        observeMemberEvents();
    }

    public static class SearchViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final Application application;
        private final MemberRepository memberRepository;
        private final ChannelRepository channelRepository;
        private final SearchRepository searchRepository;

        public SearchViewModelFactory(Application application,
                                      MemberRepository memberRepository,
                                      ChannelRepository channelRepository,
                                      SearchRepository searchRepository) {
            this.application = application;
            this.memberRepository = memberRepository;
            this.channelRepository = channelRepository;
            this.searchRepository = searchRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds a SearchViewModel for whatever class is requested, through an unchecked cast.
            return (T) new SearchViewModel(application, searchRepository, memberRepository, channelRepository);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = null;
        // A disposed composite also disposes anything added later, so searches started after
        // clearing deliver nothing.
        searchDisposables.dispose();
    }

    public LiveData<String> getKeyword() {
        return keyword;
    }

    public LiveData<String> getChannelFilter() {
        return channelFilter;
    }

    public LiveData<String> getMemberFilter() {
        return memberFilter;
    }

    public LiveData<List<SearchedMessage>> getMessages() {
        return messages;
    }

    public LiveData<List<SearchedMessage>> getMoreMessages() {
        return moreMessages;
    }

    public LiveData<List<SearchItem>> getChannelResults() {
        return channelResults;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveData<Boolean> isChannelLoading() {
        return channelLoading;
    }

    /**
     * Exposed as mutable, so callers can also set the member themselves.
     */
    public MutableLiveData<Member> getSelectedMember() {
        return selectedMember;
    }

    public void reload() {
        // firstTime false asks for the page after the last loaded one for the last query, without
        // raising loading.
        search(query, false);
    }

    public void search(String query, boolean firstTime) {
        this.query = query;

        // Only a first-time search raises loading; later pages load without it.
        if (firstTime) {
            loading.setValue(true);
        }

        // A non-empty text searches with both filters; otherwise a stored keyword searches within
        // the channel filter only, with no member filter or text; with neither, messages becomes
        // an empty list.
        if (StringUtils.isNotEmpty(query)) {
            requestMessages(currentChannelId(), currentMemberId(), query, null, firstTime);

        } else if (StringUtils.isNotEmpty(currentKeyword())) {
            requestMessages(currentChannelId(), null, null, currentKeyword(), firstTime);

        } else {
            loading.setValue(false);
            messages.setValue(new ArrayList<>());
        }
    }

    private void requestMessages(String currentChannelId, String currentMemberId, String query, String keyword, boolean firstTime) {

        // page advances only when the request succeeds, so a failed page is requested again.
        if (messageDisposable != null) {
            // Removing the old request disposes it, so its result never reaches onMessagesLoaded
            // and only the newest request advances page.
            searchDisposables.remove(messageDisposable);
        }

        // The offset comes from nextOffset, which resets page on a first-time search; the page
        // size passed is 20, the same step nextOffset uses.
        messageDisposable = searchRepository.searchMessages(currentChannelId, nextOffset(firstTime), query, currentMemberId, 20, keyword)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> onMessagesLoaded(firstTime, list), this::onSearchError);
        searchDisposables.add(messageDisposable);
    }

    private void onMessagesLoaded(boolean firstTime, List<SearchedMessage> list) {

        // After a first page, page becomes 1, so the next reload asks for offset 20.
        page++;
        loading.setValue(false);

        if (firstTime) {
            messages.setValue(list);

        } else {
            moreMessages.setValue(list);
        }
    }

    private void onSearchError(Throwable throwable) {

        // Clears loading but leaves page and both message lists unchanged.
        loading.setValue(false);
        BaseLog.w(throwable);
    }

    public void searchChannels(String query) {

        // Overwrites the shared query, so a later reload or filter change searches messages with
        // this text.
        this.query = query;
        channelLoading.setValue(true);

        if (StringUtils.isNotEmpty(query)) {

            // Earlier combined searches are not cancelled; each one sets channelResults when it
            // finishes.
            searchDisposables.add(searchRepository.searchAll(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChannelsLoaded, this::onChannelSearchError));

        } else {
            channelLoading.setValue(false);
            channelResults.setValue(new ArrayList<>());
        }
    }

    private void onChannelsLoaded(List<SearchItem> items) {

        channelLoading.setValue(false);
        channelResults.setValue(items);
    }

    private void onChannelSearchError(Throwable throwable) {

        channelLoading.setValue(false);
        BaseLog.w(throwable);
    }

    public Single<String> getChannelTitle(String channelId) {
        // Falls back to the channel filter's top-item label when no channel is found.
        return channelRepository.getChannel(channelId)
            .map(Channel::getTitle)
            .toSingle(getApplication().getString(FilterType.CHANNEL.getTopItemResId()));
    }

    public boolean isChannelArchived(String channelId) {
        return channelRepository.isArchived(channelId);
    }

    public String getMemberName(String memberId) {

        Member member = memberRepository.getMember(memberId);

        if (member == null) {
            // An unknown id falls back to the member filter's top-item label.
            return getApplication().getString(FilterType.MEMBER.getTopItemResId());
        }

        return member.getNameWithNickname();
    }

    public String getMentionFilterName(String mentionFilterItemId) {

        MentionFilter mentionFilter = MentionFilter.getMentionFilterItem(mentionFilterItemId);

        if (mentionFilter == null) {
            // An unknown mention filter id falls back to the mention filter's top-item label.
            return getApplication().getString(FilterType.MENTION.getTopItemResId());

        } else {
            return getApplication().getString(mentionFilter.getFilterNameResId());
        }
    }

    public void selectChannelFilter(String channelId) {

        applyChannelFilter(channelId);
    }

    public void applyChannelFilter(String channelId) {

        // 채널을 바꾸면 반드시 멤버를 초기화한다.

        if (currentChannelId() == null || !currentChannelId().equals(channelId)) {
            channelFilter.setValue(channelId);
            applyMemberFilter(FilterType.MEMBER.getFakeId());
            search(query, true);
        }
    }

    public void applyMemberFilter(String memberId) {

        // The same member id again does nothing; a change searches first-time with the stored
        // query.
        if (currentMemberId() == null || !currentMemberId().equals(memberId)) {
            memberFilter.setValue(memberId);
            search(query, true);
        }
    }

    public void applyKeyword(String keyword) {

        this.keyword.setValue(keyword);
        // query is set to null so search falls through to the keyword branch, and reload keeps
        // using the keyword.
        search(null, true);
    }

    /**
     * A first-time call resets page to 0. page advances after each loaded page, so successive
     * pages use offsets 0, 20, 40 and so on.
     */
    private int nextOffset(boolean firstTime) {

        if (firstTime) {
            page = 0;
        }

        return page * 20;
    }

    private String currentKeyword() {
        return getKeyword().getValue();
    }

    public String currentChannelId() {
        String currentChannelId = getChannelFilter().getValue();
        // The FilterType fake id becomes an empty string; null and any other id pass through
        // unchanged.
        return FilterType.CHANNEL.getFakeId().equals(currentChannelId) ? "" : currentChannelId;
    }

    private String currentMemberId() {
        String currentMemberId = getMemberFilter().getValue();
        // Same mapping for the member filter: the fake id becomes an empty string.
        return FilterType.MEMBER.getFakeId().equals(currentMemberId) ? "" : currentMemberId;
    }

    private void observeMemberEvents() {

        disposable = memberRepository.getMemberEvent()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onMemberEvent, BaseLog::w);
    }

    private void onMemberEvent(MemberEvent memberEvent) {
        selectedMember.setValue(memberEvent.getMember());
    }
}
