/*
 * Hosts one channel's chat screen. It reads the channel id and an optional message id, shared
 * files, text and forward payload from the launching intent, builds a ChannelViewModel and a
 * ChannelSettingViewModel for that channel, and places a ChannelFragment in the full-screen
 * container. Events from the end-side drawer's more menu stack search, gather, member-setting or
 * setting fragments over the chat in that same container under one shared tag, and the drawer
 * stays locked while they are shown. Back handling tries, in order, the stacked fragment, the open
 * drawer and then the chat fragment's input and toolbar. Member kicks and file downloads go
 * through the view models, with dialogs and an access check run on the main thread.
 */
package com.dorvitro.messenger.ui.channel;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.SpeedTracker;
import com.dorvitro.messenger.analytics.Speed;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.mvoip.util.HomekeyWatcher;
import com.dorvitro.messenger.permission.PermissionHelper;
import com.dorvitro.messenger.ui.channel.more.ChannelMoreMenuView;
import com.dorvitro.messenger.ui.channel.setting.ChannelSettingViewModel;
import com.dorvitro.messenger.ui.channel.setting.KickState;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.PushRegisterActivity;
import com.dorvitro.messenger.ui.common.adapter.MemberListAdapter;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.ui.search.SearchMessageFragment;
import com.dorvitro.messenger.ui.search.gather.GatherFragment;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.system.FileUtils;
import com.dorvitro.messenger.util.system.notification.PushNotifier;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;

public class ChannelActivity extends PushRegisterActivity implements
        ChannelFragment.ChannelActionListener,
        ViewFragmentHandler,
        MemberListAdapter.MemberActionListener {
    /**
     * Bound to the main looper. It runs download actions that were posted after an access check,
     * and all of its pending callbacks are dropped in onDestroy.
     */
    private Handler handler;
    /**
     * Holds the more-menu subscription and every access-check subscription. It is cleared in
     * onDestroy so that none of them outlives the activity.
     */
    private CompositeDisposable disposables;

    /**
     * Declared as ChannelActions but obtained as a ChannelViewModel from the provider scoped to
     * this activity, so the same instance survives configuration changes.
     */
    private ChannelActions viewModel;
    private ChannelSettingViewModel settingViewModel;

    private ChannelFragment channelFragment;
    private ChannelMoreMenuView moreMenuView;
    private DrawerLayout drawerLayout;
    private HomekeyWatcher homekeyWatcher;

    private String channelId;
    private String messageId;
    private ArrayList<String> filePaths;
    private String sharedText;
    private ForwardMessage forwardMessage;
    /**
     * Mirrors the setting view model's admin flag; a null emission is stored as false.
     */
    private boolean isAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpeedTracker.markStart(Speed.Channel);

        setContentView(R.layout.activity_channel);

        handler = new Handler(getMainLooper());
        disposables = new CompositeDisposable();

        // With no usable channel id nothing is initialized and the activity finishes at once. The
        // init calls run in this order because the observers and menu handlers need moreMenuView,
        // channelFragment, drawerLayout and both view models already assigned.
        if (parseIntent(getIntent())) {
            initViewModels();
            initHomekeyWatcher();
            initMoreMenuAndFragment();
            observeMoreMenuEvents();
            updateNotificationSubscription();
            observeChannelInfo();
            observeForwardRequests();
            observeAdminState();
            InAppNotificationUtil.observeNotifications(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewModel.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so a download posted after an access check
        // cannot start once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (homekeyWatcher != null) {
            homekeyWatcher.unregister();
            homekeyWatcher = null;
        }
        // clear() disposes every held subscription but, unlike dispose(), leaves the container
        // usable.
        if (disposables != null && ! disposables.isDisposed())
            disposables.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because && binds tighter than ||, a warning is logged when the result is not OK, or when
        // neither power-save mode nor a network connection is reported. The result is passed to
        // the superclass in every case.
        if (resultCode != RESULT_OK || !NetworkUtil2.isPowerSaveMode() && !NetworkUtil2.isNetworkConnected()) {
            BaseLog.w("onActivityResult ERROR." +
                        "\n" + "requestCode : " + requestCode +
                        "\n" + "data : " + (data != null ? data.toString() : "null"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden on every back press, then only one step runs. A stacked fragment
        // is popped, or else an open drawer is closed; otherwise the activity finishes only if
        // hideInputAndToolbar(false) returns true.
        channelFragment.setKeyboardVisible(false);

        if (isFullScreenShowing()) {
            popFullScreenFragment();
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            closeDrawer();
        } else if (channelFragment.hideInputAndToolbar(false)) {
            finish();
        }
    }

    @Override
    public void handleFragmentView(View view, Fragment fragment) {
        // Any view request from a fragment is treated as a back press, so it follows the same pop,
        // close or finish order.
        onBackPressed();
    }

    /**
     * Returns false, leaving every field unset, when the intent is null or its channel id is empty
     * as StringUtils.isEmpty judges it. All other extras are optional and may stay null.
     */
    private boolean parseIntent(Intent intent) {
        String _channelId = null;
        if (intent != null) {
            _channelId = intent.getStringExtra("com.dorvitro.messenger.extra.channelId");
        }
        if (StringUtils.isEmpty(_channelId)) {
            return false;
        }

        channelId = _channelId;
        messageId = intent.getStringExtra("com.dorvitro.messenger.extra.messageId");
        filePaths = intent.getStringArrayListExtra("com.dorvitro.messenger.extra.filePaths");
        sharedText = intent.getStringExtra("com.dorvitro.messenger.extra.text");

        // File paths and shared text are removed after being read, so a later parseIntent of this
        // same Intent object finds neither of them.
        intent.removeExtra("com.dorvitro.messenger.extra.filePaths");
        intent.removeExtra("com.dorvitro.messenger.extra.text");

        // forwardMessage stays null unless the extra is present. Unlike files and text, this extra
        // is left on the intent.
        if (intent.hasExtra("com.dorvitro.messenger.extra.forwardMessage")) {
            forwardMessage = intent.getParcelableExtra("com.dorvitro.messenger.extra.forwardMessage");
        }

        return true;
    }

    private void initViewModels() {
        MessageRepository messageRepository = DataComponent.getMessageRepository();
        ChannelRepository channelRepository = DataComponent.getChannelRepository();
        MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
        CommandDataSource commandRepository = DataComponent.getCommandRepository();

        // Both factories receive the channel id and repositories from DataComponent.
        // accountManager and sessionStore are inherited fields, and each view model is scoped to
        // this activity.
        viewModel = ViewModelProviders.of(
                this,
                new ChannelViewModel.ChannelViewModelFactory(getApplication(),
                        channelId,
                        commandRepository,
                        channelRepository,
                        messageRepository,
                        memberRepository,
                        accountManager,
                        sessionStore)).get(ChannelViewModel.class);

        settingViewModel = ViewModelProviders.of(
                this,
                new ChannelSettingViewModel.ChannelSettingViewModelFactory(
                        channelId,
                        accountManager.getTenantId(),
                        accountManager.getMemberId(),
                        sessionStore,
                        channelRepository,
                        memberRepository,
                        messageRepository)).get(ChannelSettingViewModel.class);
    }

    private void initHomekeyWatcher() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // drawerLayout is looked up here, so openDrawer and closeDrawer depend on this call.
        // Pressing Home hides the chat input and toolbar, while recent-apps presses are ignored.
        homekeyWatcher = new HomekeyWatcher(this);
        homekeyWatcher.setListener(new HomekeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                channelFragment.hideInputAndToolbar(true);
            }

            @Override
            public void onRecentAppsPressed() {
            }
        });
        homekeyWatcher.register();
    }

    private void initMoreMenuAndFragment() {
        moreMenuView = findViewById(R.id.channel_more);
        // The chat fragment receives every value parsed from the intent. It is added without a
        // tag, so isFullScreenShowing never counts it even though it shares the container with
        // stacked fragments.
        channelFragment = ChannelFragment.newInstance(channelId, messageId, filePaths, sharedText, forwardMessage);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_screen_fragment_container, channelFragment)
                .commit();
    }

    private void observeMoreMenuEvents() {
        // Menu events are handled on the main thread because each handler touches views and runs
        // fragment transactions.
        disposables.add(
                moreMenuView.getChannelMoreEventObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleMoreMenuEvent)
        );
    }

    /**
     * Each GO_ event builds a new fragment for this channel and stacks it over the chat through
     * showFullScreenFragment. CLOSE only closes the drawer, and other values are ignored.
     */
    private void handleMoreMenuEvent(ChannelMoreMenuView.ChannelMoreViewEvent event) {
        switch (event) {
            case CLOSE:
                closeDrawer();
                break;
            case GO_SEARCH:
                showFullScreenFragment(createSearchFragment(SearchMessageFragment.SearchBy.MEMBER));
                break;
            case GO_MENTION:
                showFullScreenFragment(createSearchFragment(SearchMessageFragment.SearchBy.MENTION));
                break;
            case GO_FILE:
                showFullScreenFragment(createGatheringFragment(GatheringType.Image));
                break;
            case GO_LINK:
                showFullScreenFragment(createGatheringFragment(GatheringType.Link));
                break;
            case GO_MEMBER_SETTING:
                showFullScreenFragment(createMemberSettingFragment());
                break;
            case GO_SETTING:
                showFullScreenFragment(createSettingFragment());
                break;
            default:
                break;
        }
    }

    private void updateNotificationSubscription() {
        if (accountManager != null ) {
            // Cancels any push notification shown for this channel in the current tenant; nothing
            // happens when accountManager is null.
            PushNotifier.cancelNotification(this, accountManager.getTenantId(), channelId);
        }
    }

    private void observeChannelInfo() {
        viewModel.getChannelInfoLiveData()
                .observe(this, this::updateMemberSettingMenu);
    }

    /**
     * The member-setting entry depends on the channel type and on whether the account can handle
     * the channel. A null info or channel leaves the menu as it was.
     */
    private void updateMemberSettingMenu(ChannelInfo channelInfo) {
        if (channelInfo != null && channelInfo.getChannel() != null) {
            moreMenuView.setMemberSettingMenuVisibility(
                    channelInfo.getChannel().getType(), viewModel.canHandle(accountManager));
        }
    }

    private void observeForwardRequests() {
        // A forward request ends this screen, returns the message to the caller with RESULT_OK and
        // opens the channel it goes to.
        viewModel.getForwardMessage().observe(this, this::finishWithForwardMessage);
    }

    /**
     * The target channel id comes from the message's log, so forwarding to channel X starts a new
     * ChannelActivity for X. Its parseIntent then reads the same payload as forwardMessage.
     */
    private void finishWithForwardMessage(ForwardMessage forwardMessage) {
        Intent intent = new Intent();
        intent.putExtra("com.dorvitro.messenger.extra.forwardMessage", forwardMessage);
        setResult(RESULT_OK, intent);
        // The chosen channel opens with the message ready to forward; it is sent from there.
        startActivity(new Intent(this, ChannelActivity.class)
                .putExtra("com.dorvitro.messenger.extra.channelId", forwardMessage.getLog().getToChannelId())
                .putExtra("com.dorvitro.messenger.extra.forwardMessage", forwardMessage));
        finish();
    }

    private void observeAdminState() {
        settingViewModel.getAdminUsage()
                .observe(this, this::onAdminStateChanged);
    }

    private void onAdminStateChanged(Boolean isAdmin) {
        this.isAdmin = Boolean.TRUE.equals(isAdmin);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    private Fragment createMemberSettingFragment() {
        return com.dorvitro.messenger.ui.channel.setting.member.ChannelSettingFragment.newInstance(channelId);
    }

    private Fragment createSettingFragment() {
        // isAdmin() is read with blockingGet, so building this fragment waits on the calling main
        // thread until that source emits.
        return com.dorvitro.messenger.ui.channel.setting.ChannelSettingFragment.newInstance(
                viewModel.canHandle(accountManager),
                viewModel.isAdmin().blockingGet(),
                viewModel.canLeave(),
                channelId);
    }

    private Fragment createSearchFragment(SearchMessageFragment.SearchBy searchBy) {
        return SearchMessageFragment.newChannelInstance(channelId, searchBy);
    }

    private Fragment createGatheringFragment(GatheringType gatheringType) {
        return GatherFragment.newInstance(channelId, gatheringType);
    }

    private void showFullScreenFragment(Fragment fragment) {
        // The drawer is closed and the keyboard hidden before the transaction. Every stacked
        // fragment shares one tag and goes on the back stack, so back pops the newest one, and the
        // drawer stays locked closed until popFullScreenFragment unlocks it.
        closeDrawer();

        channelFragment.setKeyboardVisible(false);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        trans.add(R.id.full_screen_fragment_container, fragment, "TagFullScreenFragment");
        trans.addToBackStack(null);
        trans.commit();

        setDrawerLocked(true);
    }

    private boolean isFullScreenShowing() {
        // True while any fragment added by showFullScreenFragment is still held by the manager,
        // found through the shared tag.
        return (getSupportFragmentManager().findFragmentByTag("TagFullScreenFragment") != null);
    }

    private void popFullScreenFragment() {
        // popBackStack is queued rather than run at once, while the drawer is unlocked
        // immediately.
        getSupportFragmentManager().popBackStack();

        setDrawerLocked(false);
    }

    @Override
    public void setDrawerLocked(boolean locked) {
        // Does nothing when drawerLayout has not yet been looked up.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(locked ?
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState netStat) {
        channelFragment.showNetworkState(netStat);
    }

    @Override
    public void onMemberClick(String memberId) {
        ProfileActivity.start(this, memberId);
    }

    @Override
    public Completable requestMemberCheck(String memberId) {
        // Returns an already failed Completable for an empty id or for the current member's own
        // id. Otherwise the returned subject completes after a successful kick and fails when
        // kicking is refused, the state is null or the kick errors.
        if (StringUtils.isNotEmpty(memberId) && !accountManager.getMemberId().equals(memberId)) {
            CompletableSubject subject = CompletableSubject.create();
            settingViewModel.getKickState(channelId, memberId)
                            .observe(this, result -> handleKickState(subject, memberId, result) );
            return subject;
        }

        return Completable.error(new Exception());
    }

    /**
     * CAN_NOT_KICK shows an explanation and fails the subject. CAN_KICK_WITH_ALERT asks for
     * confirmation and kicks only on OK, and any other state kicks straight away.
     */
    private void handleKickState(CompletableSubject subject, String memberId, KickState kickState) {
        if (kickState == null) {
            subject.onError(new Exception());
            return ;
        }

        switch (kickState) {
            case CAN_NOT_KICK:
                DialogFactory.createConfirmDialog(
                        this,
                        getString(R.string.alert_unable_kick_for_not_admin),
                        null).show();
                subject.onError(new Exception());
                break;
            case CAN_KICK_WITH_ALERT:
                DialogFactory.createTwoButtonDialog(
                        this,
                        getString(android.R.string.dialog_alert_title),
                        getString(R.string.alert_can_kick_with_alert),
                        android.R.string.ok, android.R.string.cancel)
                        .setConfirmListener(() -> kickAndComplete(memberId, subject))
                        .show();
                break;
            default:
                requestKick(memberId, subject);
                break ;
        }
    }

    private void kickAndComplete(String memberId, CompletableSubject subject) {
        requestKick(memberId, subject);
    }

    private void requestKick(String memberId, CompletableSubject subject) {
        // The kick goes through leaveChannel with the member's id, and its success or error is
        // passed straight to the subject.
        viewModel.leaveChannel(memberId)
                .subscribe(subject::onComplete, subject::onError);
    }

    @Override
    public void requestFileDownload(AttachFile attachFile) {
        // Both storage permissions must be granted. Only onAllGranted acts; the other callbacks do
        // nothing.
        String[] kPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


        requestPermissionsWithRationale(kPermissions,
                                        "",
                                        "",
                                        new PermissionHelper.PermissionListener() {
                                            private void downloadAfterGrant(AttachFile attachFile) {
                                                startDownload(attachFile);
                                            }

                                            @Override
                                            public void onAllGranted(String[] wantedPermissions) {
                                                try {
                                                    // The download starts only after the access check
                                                    // for this file succeeds. An exception thrown while
                                                    // setting up that check is logged and not shown to
                                                    // the user.
                                                    runAfterAuthorization(attachFile.id, () -> {
                                                        downloadAfterGrant(attachFile);
                                                    });
                                                } catch (Exception e) {
                                                    BaseLog.e(e.getLocalizedMessage(), e);
                                                }
                                            }

                                            @Override
                                            public void onPermissionResult(String[] wantedPermissions, int[] grantResult, boolean bAllGranted) {
                                            }

                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onOpenSettings() {
                                            }
                                        });
    }

    @Override
    public void onBackRequested() {
        // When a stacked fragment is shown this is a normal back press. Otherwise it only hides
        // the chat input and toolbar and never finishes the activity.
        if (isFullScreenShowing()) {
            onBackPressed();
        } else {
            channelFragment.hideInputAndToolbar(true);
        }
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.END, true);
    }

    private void runAfterAuthorization(String fileId, Runnable action) {
      // The action runs only after viewModel.acl completes for this channel and file, and any
      // error shows an error dialog instead. The action is posted to the handler rather than run
      // inline, so it runs after the current main-thread message.
      disposables.add(viewModel.acl(channelId, fileId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> postOnMain(action),
                    (throwable) -> showError(throwable)
                ));
    }

    private void postOnMain(Runnable action) {
        if (action != null) {
            handler.post(action);
        }
    }

    private void showError(Throwable err) {
        // The server's own text is shown only for a DMException with a non-empty message. Every
        // other error gets the generic request-failure text.
        if (err instanceof DMException && StringUtils.isNotEmpty(((DMException)err).getErrorMessage())) {
            DialogFactory.createConfirmDialogWithTitle(
                    this,
                    getString(R.string.dialog_title_error),
                    ((DMException) err).getErrorMessage(),
                    null).show();
        } else {
            DialogFactory.createConfirmDialogWithTitle(
                    this,
                    getString(R.string.dialog_title_error),
                    getString(R.string.alert_request_message_fail),
                    null).show();
        }
    }

    private void startDownload(AttachFile attachFile) {
        // Built from the configured base URL plus the channel and file ids. For example, channel
        // C1 and file F9 give base + /messenger/v1/api/channel/C1/file/F9.
        String url = HttpClientFactory.getBaseUrl() + "/messenger/v1/api/channel/" + channelId + "/file/" + attachFile.id;
        String filename = attachFile.fileName;

        String mimeType = attachFile.mimeType;
        String extension = FileUtils.getFileExtension(filename);
        // A file with an apk extension gets the Android package MIME type whatever the attachment
        // reports; other files keep their own type.
        if ("apk".equals(extension)) {
            mimeType = "application/vnd.android.package-archive";
        }

        Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        downloadFile(url, filename, mimeType);
    }
}
