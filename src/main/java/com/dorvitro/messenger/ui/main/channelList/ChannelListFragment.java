/*
 * Shows the user's channel list in a RecyclerView and routes list actions to a
 * ChannelListPresenter created in onCreate. The fragment passes itself to the presenter and
 * implements ChannelRefreshListener, through which fetched lists, favorite results and error codes
 * arrive, while the presenter's member and channel streams patch single rows. The presenter is
 * connected between onStart and onStop, and view-bound subscriptions are cleared in onDestroyView.
 * Long-pressing a row opens a context menu whose choices need the network and go to the presenter.
 * The host activity must implement ChannelListCallback; in select mode a search box feeds the
 * presenter and the user's own and archived channels are left out.
 */
package com.dorvitro.messenger.ui.main.channelList;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.ServerEventModule;
import com.dorvitro.messenger.ui.channel.ChannelLeaveHelper;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;
import com.dorvitro.messenger.ui.choice.SelectionDialog;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ViewActionListener;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.widget.ServerRequestStatusView;
import com.dorvitro.messenger.ui.main.ChannelListContextMenu;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelDividerDecoration;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelListAdapter;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolderStyle;
import com.dorvitro.messenger.ui.main.listener.ChannelListCallback;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChannelListFragment extends Fragment
        implements ViewActionListener, ChannelListContract.ChannelRefreshListener {

    /**
     * Created in onCreate with this fragment passed in; connected in onStart, disconnected in
     * onStop and destroyed in onDestroyView.
     */
    private ChannelListContract.ChannelListView presenter;
    private ChannelListAdapter channelAdapter;

    //for select mode - hide me channel
    private String myMemberId;

    /**
     * Both repositories are fetched when the fragment is constructed and handed to the presenter;
     * the member repository also goes to the adapter.
     */
    private MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
    private MessageRepository messageRepository = DataComponent.getMessageRepository();

    private RecyclerView recyclerView;

    //whether this fragment can have selectable channel or not
    private boolean selectMode;

    private ChannelListCallback callback;

    private ServerRequestStatusView requestStatusView;
    private CompositeDisposable disposables;
    /**
     * Bound to the looper of the thread that constructs the fragment; used to apply a channel list
     * 100 ms later when the fragment is not yet visible.
     */
    private Handler handler = new Handler();
    /**
     * Kept so onStop can dismiss a context menu that is still open.
     */
    private AlertDialog contextMenuDialog;

    /**
     * Stores selectMode under the "selectMode" key that readArguments reads back, which relies on
     * these arguments being set.
     */
    public static ChannelListFragment newInstance(boolean selectMode) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putBoolean("selectMode", selectMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The composite outlives each view: onDestroyView only clears it, so a later view can add
        // new subscriptions to it.
        disposables = new CompositeDisposable();
        presenter = new ChannelListPresenter(
                this,
                DataComponent.getChannelRepository(),
                memberRepository,
                messageRepository
        );
    }


    /**
     * Runs for each batch of statuses published under key "0". It returns early while the activity
     * is finishing or the fragment has no context, because the toasts need one.
     */
    private void showServerStatus(ServerEventModule.StatusEntry[] statuses) {
        if ((getActivity() != null && getActivity().isFinishing())
                || getContext() == null) {
            return;
        }

        // Collects string resource ids of requests still in progress; a failed request shows a
        // long toast instead and is left out. For example, a successful channel-list entry plus a
        // failed log entry give a log-error toast and a status array holding only the channel-list
        // message. Other status kinds match no case and are skipped.
        List<Integer> channelListStatus = new ArrayList<>();
        for (ServerEventModule.StatusEntry entry : statuses) {
            switch (entry.status) {
                case STATUS_GET_CHANNELLIST:
                    if (entry.isError()) {
                        Toast.makeText(getContext(), R.string.server_connection_error_channellist, Toast.LENGTH_LONG).show();
                    } else {
                        channelListStatus.add(R.string.server_conneciton_status_channellist);
                    }
                    break;
                case STATUS_GET_LOG:
                    if (entry.isError()) {
                        Toast.makeText(getContext(), R.string.server_connection_error_log, Toast.LENGTH_LONG).show();
                    } else {
                        channelListStatus.add(R.string.server_connection_status_log);
                    }
                    break;
            }
        }

        // An empty list still reaches setStatus, as a zero-length array.
        if (requestStatusView != null) {
            requestStatusView.setStatus(channelListStatus.toArray(new Integer[channelListStatus.size()]));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // selectMode and myMemberId are read here, before onViewCreated builds the adapter that
        // takes both.
        readArguments();
        this.myMemberId = new RepositoryHolder().getTenantContext().getMemberId();

        return inflater.inflate(R.layout.fragment_channel_list, null);
    }

    private void readArguments() {
        Bundle args = getArguments();
        // A missing key defaults to false, so a bundle without it means normal list mode.
        selectMode = args.getBoolean("selectMode", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views and the adapter come first, and initViews also requests the first channel load;
        // the presenter's member and channel streams are subscribed after that.
        initViews(view);
        subscribeViewEvents();
        // The status subscription sits in disposables, which onDestroyView clears, so it is added
        // again with each view. Key "0" is the same key onChannelsFetched removes its status under.
        disposables.add(
                ServerEventModule.observeMessages("0")
                        .subscribe(this::showServerStatus, BaseLog::w)
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time so callback is set before any click, refresh or error path uses
        // it.
        if(getActivity() instanceof ChannelListCallback) {
            this.callback = (ChannelListCallback)getActivity();
        } else {
            throw new RuntimeException("Activity should be implement ChannelRefreshCompleteListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            // Paired with disconnect in onStop, so the presenter stays connected only while the
            // fragment is started.
            presenter.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (contextMenuDialog != null) {
            contextMenuDialog.dismiss();
        }

        if (presenter != null) {
            presenter.disconnect();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: empty the adapter, destroy the presenter, then clear the view-bound
        // subscriptions, which leaves the composite itself usable.
        if(channelAdapter != null){
            channelAdapter.clear();
        }
        if (presenter != null) {
            presenter.destroy();
        }
        if(disposables != null && !disposables.isDisposed()){
            disposables.clear();
        }
        super.onDestroyView();
    }

    private void initViews(View view) {

        requestStatusView = view.findViewById(R.id.server_request_status);

        recyclerView = view.findViewById(R.id.channel_list);

        setupAdapter();

        // The divider colour is resolved through the activity, so an activity must be attached
        // here.
        ColorDrawable divider = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.divider_color_2));

        recyclerView.setAdapter(channelAdapter);
        // Row size does not depend on content, and up to 20 off-screen rows are kept bound for
        // reuse.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recyclerView.addItemDecoration(new ChannelDividerDecoration(divider));

        // Runs after setAdapter because the tracker and subscriber take both recyclerView and
        // channelAdapter.
        setupMemberSubscriber();

        if (selectMode) {
            view.findViewById(R.id.searchViewContainer).setVisibility(View.VISIBLE);
            EditText searchView = view.findViewById(R.id.searchView);
            // Each text change is sent to the presenter, which the watcher holds only weakly.
            searchView.addTextChangedListener(new SearchTextWatcher(presenter));
        }

        if (presenter != null) {
            // Starts the first channel load for this view; onPrimaryAction repeats the same call.
            presenter.loadChannels();
        }
    }

    private void setupAdapter() {
        // Select mode adds the Selectable row style; otherwise the style set stays empty.
        Set<ChannelViewHolderStyle> styles = new HashSet<>();
        if (selectMode) {
            styles.add(ChannelViewHolderStyle.Selectable);
        }

        channelAdapter = new ChannelListAdapter(
                getActivity(),
                styles,
                myMemberId,
                memberRepository
        );

        // Click events are handled on the main thread.
        channelAdapter.getClickEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleItemClick);
    }

    private void handleItemClick(ChannelListAdapter.ChannelItemClickEvent event) {
        // Plain clicks go to the host activity and long clicks open the context menu; any other
        // event is ignored.
        if (event == ChannelListAdapter.ChannelItemClickEvent.ACTION_CHANNEL_CLICKED) {
            callback.onChannelClicked(event.getChannel());
        } else if (event == ChannelListAdapter.ChannelItemClickEvent.ACTION_CHANNEL_LONG_CLICKED) {
            showContextMenu(event.getChannel());
        }
    }

    private void setupMemberSubscriber() {
        //recyclerView 가 필요하므로 view 다음에 만들어 줘야 한다.
        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(recyclerView);
        scrollStateTracker.setAdapter(channelAdapter);
        // MemberSubscriber observes the view's lifecycle and shares the adapter with the
        // scroll tracker.
        getViewLifecycleOwner().getLifecycle().addObserver(new MemberSubscriber(channelAdapter, scrollStateTracker));
    }

    private void subscribeViewEvents() {
        if (presenter == null) {
            return;
        }

        // Both streams live in disposables and end when onDestroyView clears it; their errors are
        // only logged.
        disposables.add(presenter.observeMemberChanges()
                .subscribe(this::onMemberUpdated, BaseLog::w));

        disposables.add(presenter.getChannelEvent()
                .subscribe(this::onChannelChanged, BaseLog::w));
    }

    private void onMemberUpdated(Member member) {
        if (channelAdapter == null) {
            return;
        }
        channelAdapter.onMemberStatusChanged(member);
    }

    private void onChannelChanged(Channel channel) {
        if (channelAdapter == null) {
            return;
        }

        // A displayed channel is updated in place and one no longer displayed is removed. A
        // negative position means the channel was not in the adapter, so no notify is sent.
        if (channel.isDisplayed()) {
            int position = channelAdapter.updateChannel(channel);
            if (position >= 0) {
                channelAdapter.notifyItemChanged(position);
            }
        } else {
            int position = channelAdapter.removeChannel(channel);
            if (position >= 0) {
                channelAdapter.notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void onChannelsFetched(List<Channel> channelList) {
        // Clears the channel-list loading status under the same key "0" the status stream uses,
        // then takes the refresh path.
        ServerEventModule.removeStatus("0", ServerEventModule.StatusMessage.STATUS_GET_CHANNELLIST);
        onChannelsRefreshed(channelList);
    }

    @Override
    public void onChannelsRefreshed(List<Channel> channelList) {
        if(callback != null){
            // A null list is reported to the activity as error -1 and nothing reaches the adapter;
            // this check only runs while callback is set.
            if(channelList == null){
                BaseLog.w("ChannelListFragment.onRefreshChannel - channelLIst cannot be null");
                callback.showChannelError(-1, null);
                return;
            } else {
                callback.onChannelListRefreshed();
            }
        }

        // If the fragment is not visible, the list is applied once after 100 ms. The delayed call
        // does not check visibility again, so there is a single retry.
        if (isVisible() && channelAdapter != null) {
            channelAdapter.setChannels(filterChannels(channelList));
        } else {
            handler.postDelayed(() -> applyChannelsDelayed(channelList), 100L);
        }
    }

    private void applyChannelsDelayed(List<Channel> channelList) {
        if (channelAdapter != null) {
            channelAdapter.setChannels(filterChannels(channelList));
        }
    }

    /**
     * Filters the passed list in place. In select mode it drops the channel whose id equals
     * myMemberId and every archived channel: ids [me, a, b] with b archived leave [a]. Outside
     * select mode the list comes back unchanged. The list must support Iterator.remove.
     */
    private List<Channel> filterChannels(List<Channel> channels) {
        if (selectMode) {
            Iterator<Channel> i = channels.iterator();
            while (i.hasNext()) {
                Channel channel = i.next();
                if (channel.getChannelId().equals(myMemberId) || channel.isArchived()) {
                    i.remove();
                }
            }
        }
        return channels;
    }

    public void showError(int serverCode, String uri) {
        // Forwards to the activity callback set in onAttach.
        callback.showChannelError(serverCode, uri);
    }

    @Override
    public void onError(int errorCode) {
        // Errors that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        showError(errorCode, null);
    }

    @Override
    public void onFavoriteToggled(boolean favored) {
        if (favored) {
            Toast.makeText(getActivity(),
                    R.string.alert_add_favority,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(),
                    R.string.alert_remove_favority,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showContextMenu(Channel channel) {
        // No menu for a missing or blank-id channel, or for the channel whose id equals the user's
        // own member id.
        if (getActivity() == null
                || channel == null
                || StringUtils.isBlank(channel.getChannelId())
                || myMemberId.equals(channel.getChannelId())) {
            return;
        }

        // Menu entries depend on the channel and on whether the presenter reports it as starred.
        List<ChannelListContextMenu> contextMenuList
                = ChannelListContextMenu.createMenuList(channel, false, presenter.isStarred(channel.getChannelId()));

        // The dialog is kept for onStop, and choosing an item runs its action for this channel.
        contextMenuDialog = new SelectionDialog<>(getContext(), contextMenuList)
                .setTitleRes(R.string.channel_action)
                .setItemClickListener(menu -> onMenuItemSelected(channel, menu))
                .show();
    }

    private void onMenuItemSelected(Channel channel, ChannelListContextMenu menu) {
        handleMenuAction(menu, channel);
    }

    private void handleMenuAction(ChannelListContextMenu menu, Channel channel) {
        // Every menu action needs the network; offline shows error code -6 through the activity
        // callback.
        if (!NetworkUtil2.isNetworkConnected()) {
            showError(-6, null);
            return;
        }

        if (presenter == null) {
            return;
        }

        switch (menu) {
            case AddToFavorite:
            case RemoveFromFavorite:
                // Both favorite entries call the same toggle, so the presenter decides the
                // direction.
                presenter.toggleFavorite(channel.getChannelId(), myMemberId);
                break;

            case ViewProfile: {
                // For a ME channel the profile shown is the user's own, otherwise the other
                // member's.
                String memberId = ChannelType.ME.equals(channel.getType())
                        ? myMemberId
                        : channel.getOpponentMemberId();

                ProfileActivity.start(getActivity(), memberId);
            }
            break;

            case TurnOnNoti: {
                presenter.setNotificationEnabled(channel.getChannelId(), true);
            }
            break;

            case TurnOffNoti: {
                presenter.setNotificationEnabled(channel.getChannelId(), false);
            }
            break;

            case ClearUnreadCount:
                presenter.clearUnreadCount(channel);
                break;

            case EditTitle:
                // The input dialog starts with the current subject and has a length limit of 30;
                // confirming sends the entered text to the presenter as the new subject.
                DialogFactory.createInputDialog(getContext(),
                        getString(R.string.chat_setting_subject_title),
                        getString(R.string.chat_setting_subject_hint),
                        R.string.dialog_label_ok,
                        input -> onSubjectEdited(channel, input))
                        .setLengthLimit(30, -1)
                        .setText(channel.getSubject())
                        .show();
                break;

            case HideChannel: {
                // ME channels ask for confirmation first and other channels are changed at once.
                // Both paths pass the inverse of the current displayed flag to the presenter.
                if (ChannelType.ME.equals(channel.getType())) {
                    confirmHideChannel(
                            channel.getChannelId(),
                            channel.isDisplayed());
                    break;
                }
                presenter.hideChannel(channel.getChannelId(), !channel.isDisplayed());

            }
            break;

            case LeaveChannel: {
                // Leaving takes two steps. Each LeaveState emitted while the view lives shows a
                // leave dialog, and the action handed to it runs leaveChannel.
                presenter.requestLeave(channel.getChannelId(), myMemberId, channel.isAdminUsage())
                        .observe(getViewLifecycleOwner(), state -> onLeaveStateChanged(channel, state));
            }
        }
    }

    private void onSubjectEdited(Channel channel, CharSequence input) {
        presenter.editChannelSubject(channel.getChannelId(), input.toString());
    }

    private void onLeaveStateChanged(Channel channel, LeaveState state) {
        ChannelLeaveHelper.showLeaveDialog(
                getActivity(),
                state,
                () -> leaveChannel(channel)
        );
    }

    private void leaveChannel(Channel channel) {
        // The returned LiveData carries a Throwable and is observed for the view's lifetime.
        presenter.leaveChannel(channel.getChannelId())
                .observe(getViewLifecycleOwner(), this::showLeaveError);
    }

    private void showLeaveError(Throwable throwable) {
        // Only a DMException is shown, with its error code and URL; other throwables are not
        // reported.
        if (throwable instanceof DMException) {
            DMException exception = (DMException) throwable;
            showError(exception.getErrorCode(), exception.getUrl());
        }
    }

    public void confirmHideChannel(String channelId, boolean displayed) {
        DialogFactory.createTwoButtonDialog(getActivity(),
                null,
                getString(R.string.dialog_message_confirm_hide_channel),
                R.string.dialog_label_ok,
                R.string.dialog_label_cancel)
                .setConfirmListener(
                        () -> ChannelListFragment.this.hideChannel(channelId, displayed)
                ).show();
    }

    private void hideChannel(String channelId, boolean displayed) {
        // The flag is inverted before it reaches the presenter; confirmHideChannel passes the
        // channel's current displayed value.
        presenter.hideChannel(channelId, !displayed);
    }

    /**
     * Static and holding the presenter through a WeakReference, so the watcher keeps neither the
     * fragment nor the presenter reachable.
     */
    private static class SearchTextWatcher implements TextWatcher {

        private WeakReference<ChannelListContract.ChannelListView> presenterRef;

        SearchTextWatcher(ChannelListContract.ChannelListView presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on every keystroke; once the presenter has been collected, changes are
            // dropped.
            if (presenterRef.get() != null) {
                presenterRef.get().onSearchTextChanged(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            //no-op
        }
    }

    @Override
    public void onPrimaryAction() {
        // The primary action reloads the channel list.
        if (presenter != null) {
            presenter.loadChannels();
        }
    }

    @Override
    public void onSecondaryAction() {
        //no-op
    }

}
