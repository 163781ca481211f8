/*
 * Hosts the starred channel list, where favorites arrive grouped in folders and are shown by an
 * expandable adapter that is fully expanded after each update. A tap opens the channel, while a
 * long tap fetches the channel through the interactor and offers a context menu whose choices go
 * back to the interactor, some after a confirmation or input dialog. The interactor is created
 * when the view is built and disposed when the view is destroyed, and it reports results through
 * the ChannelView methods implemented here.
 */
package com.dorvitro.messenger.ui.main.starChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.ChannelLeaveHelper;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;
import com.dorvitro.messenger.ui.choice.SelectionDialog;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.ViewActionListener;
import com.dorvitro.messenger.ui.main.ChannelListContextMenu;
import com.dorvitro.messenger.ui.main.listener.ChannelListCallback;
import com.dorvitro.messenger.ui.main.starChannel.view.ExpandableStarChannelListAdapter;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.repository.RepositoryHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class StarChannelFragment extends Fragment implements ViewActionListener, StarChannelContract.ChannelView {

    private ChannelRepository channelRepository;
    private MemberRepository memberRepository;
    private MessageRepository messageRepository;

    private StarChannelContract.ChannelInteractor interactor;

    private RecyclerView recyclerView;

    private ExpandableStarChannelListAdapter adapter;
    private RecyclerViewExpandableItemManager itemManager;
    private String myMemberId;

    private AlertDialog dialog;

    /**
     * The index is stored in the arguments under the key "position".
     */
    public static StarChannelFragment newInstance(int index) {
        StarChannelFragment fragment = new StarChannelFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Repositories are fetched at construction, before any view exists, so setupViews can hand
     * them to the interactor.
     */
    public StarChannelFragment() {
        channelRepository = DataComponent.getChannelRepository();
        memberRepository = DataComponent.getMessengerMemberRepository();
        messageRepository = DataComponent.getMessageRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_star, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(@NonNull View view) {
        // The interactor gets this fragment as its view, and it must exist before any list click
        // or menu callback uses it.
        interactor = new StarChannelPresenter2(this, channelRepository, memberRepository, messageRepository);
        myMemberId = new RepositoryHolder().getTenantContext().getMemberId();
        View progressLayout = view.findViewById(R.id.progress_layout);
        recyclerView = view.findViewById(R.id.channel_list);

        // The progress layout is hidden at once; nothing in this class shows it again.
        progressLayout.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Keeps up to twenty off-screen rows built and caches row drawings at low quality.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        setupChannelList();
        attachMemberSubscriber();
    }

    private void setupChannelList() {
        // The item manager wraps the adapter to give folders expand and collapse, and it is
        // attached to the same RecyclerView that shows the wrapped adapter.
        itemManager = new RecyclerViewExpandableItemManager(null);
        adapter = new ExpandableStarChannelListAdapter(itemManager, myMemberId, memberRepository);
        // Click events arrive as a stream and are handled on the main thread.
        adapter.getClickEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clickEvent -> handleItemClick(clickEvent));

        recyclerView.setAdapter(itemManager.createWrappedAdapter(adapter));
        itemManager.attachRecyclerView(recyclerView);
    }

    private void handleItemClick(ExpandableStarChannelListAdapter.FavoriteItemClickEvent clickEvent) {
        // The click event is an enum constant that also carries the channel id and display state;
        // a plain click opens the channel, a long click loads its menu.
        switch (clickEvent) {
            case ACTION_CHANNEL_CLICKED:
                openChannel(clickEvent.getChannelId());
                break;
            case ACTION_CHANNEL_LONG_CLICKED:
                loadChannelMenu(clickEvent.getChannelId(), clickEvent.isDisplayed());
                break;
        }
    }

    @Override
    public void showFavorites(List<FavoriteFolder> folders) {
        adapter.setFavoriteFolders(folders);
        // Expanding after every update keeps each folder's channels visible without the user
        // opening the folder.
        itemManager.expandAll();
    }

    @Override
    public void showFavoriteResult(boolean isAdded) {
        if (isAdded) {
            Toast.makeText(getActivity(), R.string.alert_add_favority, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.alert_remove_favority, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addChannelItem(String memberId) {
        // The id goes straight to the adapter, which refreshes the matching entry.
        adapter.refreshMemberItem(memberId);
    }

    @Override
    public void removeChannelItem(String memberId) {
        // Nothing is removed here; the adapter is only asked to update the status for this id.
        adapter.updateMemberStatus(memberId);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
        itemManager.expandAll();
    }

    @Override
    public void showError(int errorCode, String message) {
        // Errors are shown only when the host activity implements ChannelListCallback; otherwise
        // they are dropped.
        if (getActivity() instanceof ChannelListCallback) {
            ((ChannelListCallback)getActivity()).showChannelError(errorCode, message);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the last context menu so it does not outlive the visible screen.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the interactor with the view and clears the reference, which later menu actions
        // check before acting.
        if (interactor != null) {
            interactor.dispose();
        }
        interactor = null;
    }

    private void openChannel(String channelId) {
        // Blank ids are ignored; the analytics event below is logged even when there is no
        // activity to start the channel screen from.
        if (StringUtils.isBlank(channelId)) {
            return;
        }

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ChannelActivity.class);
            intent.putExtra("com.dorvitro.messenger.extra.channelId", channelId);
            getActivity().startActivity(intent);
        }

        AnalyticsHolder.logEvent(EventChat.ChatOpenFromFavorite);
    }

    private void attachMemberSubscriber() {
        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(recyclerView);
        scrollStateTracker.setAdapter(adapter);
        // The member subscriber follows this fragment view's lifecycle and uses the scroll tracker
        // attached to the same adapter.
        getViewLifecycleOwner().getLifecycle().addObserver(new MemberSubscriber(adapter, scrollStateTracker));
    }

    // channel menu
    private void loadChannelMenu(String channelId, boolean isDisplayed) {
        if (getActivity() == null) { return; }
        // No menu is offered for a blank id or for an id equal to the user's own member id.
        if ((StringUtils.isBlank(channelId) || myMemberId.equals(channelId))) { return; }

        if (interactor != null) {
            // The channel is looked up first because the menu's entries depend on it; if the
            // lookup ends empty, no menu appears.
            interactor.getChannel(channelId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(channel -> showChannelMenu(channelId, channel));
        }
    }

    private void showChannelMenu(final String channelId, final Channel channel) {
        // Entries depend on the channel and on whether it is starred; the dialog is kept in a
        // field so onStop can dismiss it.
        List<ChannelListContextMenu> menuList = ChannelListContextMenu.createMenuList(channel, true, interactor.isStarred(channelId));
        SelectionDialog<ChannelListContextMenu> selectionDialog = new SelectionDialog<>(getContext(), menuList);
        dialog = selectionDialog.setTitleRes(R.string.channel_action)
                .setItemClickListener(menu -> handleMenuAction(channel, channelId, menu))
                .show();
    }

    private void handleMenuAction(final Channel channel, final String channelId, ChannelListContextMenu menu) {
        // The network check comes first, so an offline choice reports error code -6 through
        // showError and sends nothing; a disposed interactor then ends the action silently.
        if (!NetworkUtil2.isNetworkConnected()) {
            showError(-6, null);
            return;
        }

        if (interactor == null) {
            return;
        }

        switch (menu) {
            // Both entries make the same call, which carries no direction; whether to add or
            // remove is left to the interactor.
            case AddToFavorite:
            case RemoveFromFavorite:
                interactor.setFavorite(channel.getChannelId(), myMemberId);
                break;
            case EditTitle: {
                // Opens an input dialog prefilled with the current subject and a length limit of
                // 30; the entered text goes to updateSubject.
                DialogFactory.createInputDialog(getContext(),
                        getString(R.string.chat_setting_subject_title),
                        getString(R.string.chat_setting_subject_hint),
                        R.string.dialog_label_ok,
                        subject -> updateSubject(channel, subject))
                        .setLengthLimit(30, -1)
                        .setText(channel.getSubject())
                        .show();
                break;
            }
            case ViewProfile: {
                // For a channel of type ME the user's own profile opens, otherwise the opponent
                // member's.
                String memberId = ChannelType.ME.equals(channel.getType()) ? myMemberId : channel.getOpponentMemberId();
                ProfileActivity.start(getActivity(), memberId);
                break;
            }
            case TurnOnNoti:
                interactor.setNotificationEnabled(channel.getChannelId(), true);
                break;
            case TurnOffNoti:
                interactor.setNotificationEnabled(channel.getChannelId(), false);
                break;
            case HideChannel:
            case ShowChannel:
                // The current displayed flag is passed as it is, leaving the interactor to work
                // out the new state.
                interactor.setChannelDisplay(channel.getChannelId(), channel.getType(), channel.isDisplayed());
                break;
            case LeaveChannel: {
                // The leave state is observed for the lifetime of the view, and each state it
                // emits brings up the leave dialog; confirming calls leaveChannel.
                interactor.observeLeave(channel.getChannelId(), myMemberId, channel.isAdminUsage())
                        .observe(getViewLifecycleOwner(),
                                state -> handleLeaveState(channelId, state));
                break;
            }
        }
    }

    /**
     * Calls the interactor without a null check, so the view must still be alive when the input
     * dialog returns.
     */
    private void updateSubject(Channel channel, CharSequence subject) {
        interactor.updateSubject(channel.getChannelId(), subject.toString());
    }

    private void handleLeaveState(final String channelId, LeaveState leaveState) {
        ChannelLeaveHelper.showLeaveDialog(getActivity(), leaveState, () -> leaveChannel(channelId));
    }

    private void leaveChannel(String channelId) {
        interactor.leaveChannel(channelId);
    }

    @Override
    public void confirmHideChannel(String channelId, boolean isMutable) {
        // The display change happens only after the user confirms in this two-button dialog.
        DialogFactory.createTwoButtonDialog(getActivity(), null, getString(R.string.dialog_message_confirm_hide_channel),
                R.string.dialog_label_ok, R.string.dialog_label_cancel)
                .setConfirmListener(() -> hideChannel(channelId, isMutable))
                .show();
    }

    /**
     * Example: a channel that is shown now, isMutable true, leads to updateDisplay(channelId,
     * false).
     */
    private void hideChannel(String channelId, boolean isMutable) {
        // 노출상태이면 숨겨야 하고, 숨겨진 상태이면 노출시켜야한다.
        interactor.updateDisplay(channelId, !isMutable);
    }

    /**
     * Both ViewActionListener actions do nothing on this screen.
     */
    @Override
    public void onPrimaryAction() { }

    @Override
    public void onSecondaryAction() { }

}
