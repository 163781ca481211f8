/*
 * Lists a channel's members and lets the user change roles and invite people, driven by
 * ChannelSettingViewModel's state stream. On start it reads the channel id, gets the view model,
 * observes its states, dispatches LoadMembers and then builds the toolbar and the member list.
 * handleEvent turns each state type into one adapter update, invite launch, editability change,
 * role change or error dialog. When the invite screen returns with a copied channel id, the host
 * activity finishes and passes that result on.
 */
package com.dorvitro.messenger.ui.channel.setting.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.MemberRole;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.MemberStatusEntry;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.channel.setting.action.ChannelSettingAction;
import com.dorvitro.messenger.ui.channel.setting.handler.ChannelSettingMiddleware;
import com.dorvitro.messenger.ui.channel.setting.member.usecase.ChannelMemberManager;
import com.dorvitro.messenger.ui.channel.setting.member.viewstate.MemberSettingViewState;
import com.dorvitro.messenger.ui.common.adapter.MemberListAdapter;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.ui.invite.InviteActivity;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.architecture.contract.Action;
import com.pridalio.architecture.contract.State;
import com.pridalio.architecture.contract.middleware.Middleware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelSettingFragment extends Fragment {
    /**
     * Host activity seen as a ViewFragmentHandler. It stays null if the host lacks either
     * interface, and it is cleared in onDestroy.
     */
    @Nullable
    private ViewFragmentHandler activityListener;
    /**
     * Passed to the adapter for member row actions. It is null under the same conditions as
     * activityListener.
     */
    @Nullable
    private MemberListAdapter.MemberActionListener memberListener;
    @Nullable
    private ChannelSettingViewModel viewModel;
    @Nullable
    private ChannelMemberAdapter memberAdapter;
    /**
     * Source of the current member id and role, used for editability and for the header's role
     * action.
     */
    @Nullable
    private LoginRepository accountManager;

    private String channelId;

    /**
     * Stores the id under the same key that readChannelId reads back.
     */
    public static ChannelSettingFragment newInstance(String channelId) {
        ChannelSettingFragment fragment = new ChannelSettingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("args_channel_id", channelId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing or empty id backs out before any setup, so the view model, adapter and
        // listeners stay null.
        if (readChannelId() == false) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }

        // This must be set before setupViews, because setupMemberList and canEditMembers read it.
        accountManager = new RepositoryHolder().getTenantContext();
        initViewModel();
        attachActivityListeners();
        setupViews(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, onNavigationClick does nothing and the adapter keeps the listener reference
        // it was given.
        activityListener = null;
        memberListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 is the one startInviteActivity uses. The host finishes only on
        // RESULT_OK with a non-empty copied channel id, and the same intent becomes the host's
        // result.
        if (resultCode == Activity.RESULT_OK && requestCode == 999
                && !TextUtils.isEmpty(InviteActivity.getCopiedChannelId(data))
                && getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean readChannelId() {
        Bundle argument = getArguments();

        if (argument != null) {
            channelId = argument.getString("args_channel_id");
        }

        // Returns false both when there are no arguments and when the id is empty.
        return !TextUtils.isEmpty(channelId);
    }

    private void initViewModel() {
        final ChannelRepository channelRepository = DataComponent.getChannelRepository();
        final MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
        // ViewModelProviders returns the existing view model for this fragment when there is one.
        // The factory, with its idle state and middleware, is used only on first creation.
        viewModel = ViewModelProviders.of(this, new ChannelSettingViewModel.ViewModelFactory(
                new MemberSettingViewState.IdleState(),
                createMiddlewares(channelRepository),
                channelRepository, memberRepository, channelId))
                .get(ChannelSettingViewModel.class);
        // Observing starts before setupViews creates memberAdapter. LiveData delivers only once
        // the view lifecycle is started, which happens after onActivityCreated returns.
        viewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::handleEvent);
        // Runs each time onActivityCreated runs, so a reused view model reloads members too.
        viewModel.dispatch(new ChannelSettingAction.LoadMembers(channelId));
    }


    private List<Middleware<Action, State>> createMiddlewares(ChannelRepository repository) {
        // The single middleware wraps a ChannelMemberManager built on the same channel repository
        // the view model uses.
        ChannelMemberManager organizationMemberManager = new ChannelMemberManager(repository);
        List<Middleware<Action, State>> middlewares = new ArrayList<>();
        middlewares.add(new ChannelSettingMiddleware(organizationMemberManager));
        return middlewares;
    }


    private void attachActivityListeners() {
        // Both interfaces are required. If either is missing, both fields stay null and only a log
        // entry records it.
        if (getActivity() instanceof MemberListAdapter.MemberActionListener && getActivity() instanceof ViewFragmentHandler) {
            memberListener = (MemberListAdapter.MemberActionListener) getActivity();
            activityListener = (ViewFragmentHandler) getActivity();
        } else {
            BaseLog.e("Activity should be implements OnMemberItemClickListener and OnFullScreenNavigationButtonClickListener.");
        }
    }

    private void setupViews(View view) {
        setupToolbar(view);
        setupMemberList(view);
    }

    /**
     * The archived flag comes from an ArchivedState, and the user's role is checked again on each
     * call.
     */
    private void updateEditable(boolean archived) {
        if (memberAdapter != null) {
            memberAdapter.setEditable(canEditMembers(archived));
        }

    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        if (activityListener != null) {
            activityListener.handleFragmentView(view, this);
        }
    }

    private void setupMemberList(View view) {
        // The initial editability reads the repository directly. Later changes arrive as
        // ArchivedState through handleEvent.
        boolean editable = canEditMembers(viewModel.isChannelArchived(channelId));
        String currentMemberId = accountManager.getMemberId();
        RecyclerView memberListView = view.findViewById(R.id.channel_member_list);
        memberListView.setItemAnimator(new DefaultItemAnimator());
        memberListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        Set<MemberViewHolderStyle> memberViewHolderStyles = new HashSet<>();
        memberViewHolderStyles.add(MemberViewHolderStyle.Clickable);
        memberViewHolderStyles.add(MemberViewHolderStyle.ShowDivider);
        memberViewHolderStyles.add(MemberViewHolderStyle.Removable);
        memberViewHolderStyles.add(MemberViewHolderStyle.ChannelMemberAdmin);
        // Starts empty, and rows arrive when handleEvent gets MemberLoaded. onMemberAction becomes
        // the header's click listener.
        memberAdapter = new ChannelMemberAdapter(Collections.emptyList(), currentMemberId, memberViewHolderStyles,
                memberListener, this::onMemberAction, editable);
        memberListView.setAdapter(memberAdapter);

    }

    private void onMemberAction(View view) {
        // Looks up the current user's role in the adapter's role map and asks the view model to
        // act on it.
        ChannelMemberRole role = memberAdapter.getMemberRoles().get(accountManager.getMemberId());
        viewModel.dispatch(new ChannelSettingAction.UpdateChannelRole(channelId, role));
    }


    private void handleEvent(State viewState) {
        // Null states are ignored, and any state type not listed below is dropped silently.
        if (viewState == null) {
            return;
        }
        if (viewState instanceof MemberSettingViewState.MemberLoaded) {
            MemberSettingViewState.MemberLoaded state = (MemberSettingViewState.MemberLoaded) viewState;
            updateMembersAndRoles(state.getChannelMembers(), state.getMembersRole());
        } else if (viewState instanceof MemberSettingViewState.ChannelState) {
            notifyMemberStatus(((MemberSettingViewState.ChannelState) viewState).getChannel());
        } else if (viewState instanceof MemberSettingViewState.MemberIdsState) {
            onInviteRequested(((MemberSettingViewState.MemberIdsState) viewState).getMemberIds());
        } else if (viewState instanceof MemberSettingViewState.ArchivedState) {
            updateEditable(((MemberSettingViewState.ArchivedState) viewState).isArchived());
        } else if (viewState instanceof MemberSettingViewState.MemberIdAction) {
            makeAdmin(((MemberSettingViewState.MemberIdAction) viewState).getMemberId());
        } else if (viewState instanceof MemberSettingViewState.MemberIdState) {
            makeMember(((MemberSettingViewState.MemberIdState) viewState).getMemberId());
        } else if (viewState instanceof MemberSettingViewState.ErrorState) {
            showErrorDialog(((MemberSettingViewState.ErrorState) viewState).getErrorCode());
        }
    }

    private void updateMembersAndRoles(List<Member> channelMembers, Map<String, ChannelMemberRole> membersRole) {
        // replaceMembers adds the header placeholder. The full refresh also redraws the header,
        // whose count depends on the list size.
        memberAdapter.replaceMembers(channelMembers);
        memberAdapter.setMemberRoles(membersRole);
        memberAdapter.notifyDataSetChanged();
    }

    private void notifyMemberStatus(MemberEvent memberEvent) {
        Member member = memberEvent.getMember();
        // Only the event's member id and status reach the adapter.
        MemberStatusEntry entry = new MemberStatusEntry(member.getId(), member.getStatus());
        memberAdapter.updateMemberStatus(entry);
    }

    private void onInviteRequested(List<String> memberIds) {
        // With no network the invite request is dropped without any message.
        if (NetworkUtil2.isNetworkConnected()) {
            startInviteActivity(memberIds);
        }
    }

    /**
     * MemberIdAction states, produced from MemberRemoved actions, end up here and set the role to
     * ADMIN.
     */
    private void makeAdmin(String memberId) {
        memberAdapter.updateMemberRole(memberId, ChannelMemberRole.ADMIN);
    }

    private void makeMember(String memberId) {
        memberAdapter.updateMemberRole(memberId, ChannelMemberRole.MEMBER);
    }

    private void showErrorDialog(int errorCode) {
        // Only this one error code picks the not-admin message; every other code shows the generic
        // request-failed text.
        int message = errorCode == -300202
                ? R.string.alert_unable_invitation_for_not_admin
                : R.string.alert_request_message_fail;
        DialogFactory.createConfirmDialog(getContext(), getString(message), null).show();
    }

    private void startInviteActivity(List<String> memberIds) {
        Activity activity = getActivity();
        // Uses request code 999 so onActivityResult can recognise the result, and the analytics
        // screen is logged after launch.
        startActivityForResult(InviteActivity.createIntentWithMembers(activity, channelId, (ArrayList<String>) memberIds, false), 999);
        AnalyticsHolder.logScreen(Screen.ChannelSettingInviteMember);
    }

    /**
     * Editable only when findByName does not give MemberRole.GEUST and the channel is not
     * archived. A non-guest in an unarchived channel gets true, and any archived channel gives
     * false.
     */
    private boolean canEditMembers(boolean channelArchived) {
        String role = accountManager.getMemberRole();
        return !(MemberRole.GEUST.equals(MemberRole.findByName(role))) && !channelArchived;
    }
}
