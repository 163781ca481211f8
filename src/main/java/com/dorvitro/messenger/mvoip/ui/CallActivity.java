/*
 * Hosts the call screen: it checks the network and audio permissions, reads the launching intent's
 * action to set up a caller or receiver connection through the presenter, and shows the matching
 * receive, voice or video fragment in one container. Call state lives in the shared VoipRepository
 * singleton, and the activity reads it and sends action intents to CallService. Setup runs in a
 * fixed order: onCreate, then the permission request and the optional overlay prompt, then
 * initCall, which registers the home-key watcher and handles the intent. Fragments and the
 * presenter report user actions back through the CallView methods, and member details fetched
 * later refresh the fragment on screen.
 */
package com.dorvitro.messenger.mvoip.ui;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.CallService;
import com.dorvitro.messenger.mvoip.ui.fragment.BaseCallFragment;
import com.dorvitro.messenger.mvoip.ui.fragment.ReceiveCallFragment;
import com.dorvitro.messenger.mvoip.ui.fragment.VideoCallFragment;
import com.dorvitro.messenger.mvoip.ui.fragment.VoiceCallFragment;
import com.dorvitro.messenger.mvoip.util.HomekeyWatcher;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.notification.PushNotifier;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;

public class CallActivity extends FragmentActivity implements CallContract.CallView {

    private final LoginRepository accountManager = new RepositoryHolder().getTenantContext();
    private final MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
    private HomekeyWatcher homekeyWatcher;
    private CallContract.CallPresenter callPresenter;
    /**
     * The fragment most recently placed in the container. Every show and switch method sets it,
     * and onRedial and updateConnectionMember use it to refresh the screen.
     */
    private BaseCallFragment callFragment;
    /**
     * Peer and call type for the current call. They are taken from the intent extras or restored
     * from the repository's connection model, and onRedial and onMakePhoneCall depend on them.
     */
    private int callType;
    private String memberId;
    private String memberName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any check, because isIdle and all later intent handling go
        // through it.
        callPresenter = new CallPresenterImpl(
                this,
                VoipRepository.instance,
                memberRepository
        );
        // The layout must be set before any fragment is added to call_fragment_container.
        setContentView(R.layout.activity_call);

        // Idle means no call is in progress and the network is down. The error dialog's OK
        // finishes the activity, and initCall never runs, so no home-key watcher is registered.
        if (callPresenter.isIdle()) {
            showConnectErrorDialog();
            return;
        }

        // The call starts at once only if all three permissions are granted. Otherwise the runtime
        // request path calls initCall later, possibly after an overlay prompt.
        if (hasPermissions(
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH
        )) {
            initCall();
        } else {
            requestPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code used when returning from the overlay settings during setup.
        // resultCode is not checked, so the call starts whether or not permission was granted
        // there.
        if (requestCode == 1234) {
            initCall();
        } else if (requestCode == 1235) {
            minimizeAndFinish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a call minimized with status BACKGROUND is pulled back here. A call that
        // onSwitchBackground set to IGNORE is not.
        if (VoipRepository.instance.getBehaviorStatus() == VoipRepository.BEHAVIOR_STATUS.BACKGROUND) {
            sendCallServiceAction("ACTION_SWITCH_FOREGROUND");
        }
    }

    @Override
    protected void onDestroy() {
        // The watcher is null when initCall never ran, for example after the connect error dialog
        // or while permissions are still pending.
        if (homekeyWatcher != null) {
            homekeyWatcher.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With no call, or one already disconnecting, back behaves normally. Otherwise the call
        // keeps running and the screen is minimized instead of closed.
        if (VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.DISCONNECTING
                || VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.NONE) {
            super.onBackPressed();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 다른앱의 위로 나타나기 권한을 획득해야 주시
                if (!Settings.canDrawOverlays(this)) {
                    // Both buttons end in minimizing. Confirm first tries to get overlay
                    // permission, then re-enters onBackPressed so that the granted branch runs.
                    showOverlayPermissionDialog(() -> checkOverlayThenBackPress(), (CommonDialog.CancelListener) this::minimizeAndFinish);
                } else {
                    minimizeAndFinish();
                }
            } else {
                minimizeAndFinish();
            }
        }
    }

    /**
     * If overlay permission is still missing, this opens the system settings with request code
     * 1235, and onActivityResult minimizes on return. If it is granted, onBackPressed runs again
     * and reaches minimizeAndFinish.
     */
    private void checkOverlayThenBackPress() {
        runIfOverlayGranted(1235, this::onBackPressed);
    }

    /**
     * Called through initCall with the activity's launch intent. A null intent or action does
     * nothing, so no fragment is added.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        BaseLog.i(VoipRepository.instance.getLogKey() + intent.getAction()
        );

        // Read once up front, because several branches pass it to connect.
        String myMemberId = accountManager.getMemberId();
        // While a call is active, duplicate incoming or outgoing call intents are ignored; with no
        // active call, a foreground switch is ignored. In these cases the activity just closes and
        // does not touch the call state.
        if (shouldIgnoreIntent(intent)) {
            finishCall();
        } else if (intent.getAction().equals("ACTION_INCOMING_CALL")) {
            startReceiverConnection(intent, myMemberId);
            showReceiveCallFragment();
            sendCallServiceAction("ACTION_INCOMING_CALL");
        } else if (intent.getAction().equals("ACTION_CALLER_MAKE_CALL")) {
            // For an outgoing call, the peer is the receiver from the extras and the room id is
            // empty. A missing call type falls back to voice.
            memberId = intent.getStringExtra("DATA_RECEIVER_ID");
            memberName = intent.getStringExtra("DATA_RECEIVER_NAME");
            callType = intent.getIntExtra("DATA_CALL_TYPE", VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());
            callPresenter.connect(
                    this,
                    myMemberId,
                    "",
                    memberId,
                    memberName,
                    callType,
                    VoipRepository.CONNECT_TYPE.SENDER
            );

            // Any call type other than voice, including an unknown ordinal, gets the video screen.
            if (callType == VoipRepository.CALL_TYPE.VOICE_CALL.ordinal()) {
                showVoiceCallFragment();
            } else {
                showVideoCallFragment();
            }

            sendCallServiceAction("ACTION_CALLER_MAKE_CALL");
            PushNotifier.showCallForeground(this, memberName, false);
        } else if (intent.getAction().equals("ACTION_SWITCH_FOREGROUND")) {
            AnalyticsHolder.logEvent(EventClick.ClickVoipMaximize);
            // Here the fields come from the repository's connection model, not from intent extras.
            // Then the screen follows the live state: an unanswered incoming call shows the
            // receive screen, otherwise the call type decides. If neither matches, no fragment is
            // added.
            restoreConnectionModel();
            if (VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.RECEIVE) {
                showReceiveCallFragment();
            } else if (VoipRepository.instance.getCallType() == VoipRepository.CALL_TYPE.VOICE_CALL) {
                showVoiceCallFragment();
            } else if (VoipRepository.instance.getCallType() == VoipRepository.CALL_TYPE.VIDEO_CALL) {
                showVideoCallFragment();
            }
            sendCallServiceAction("ACTION_SWITCH_FOREGROUND");
        } else if (intent.getAction().equalsIgnoreCase("ACTION_INCOMING_CALL_SERVICE_ALREADY_STARTED")) {
            startReceiverConnection(intent, myMemberId);
            showReceiveCallFragment();
            // restoreConnectionModel runs after connect, so the fields are overwritten by whatever
            // model the repository now holds, and the behavior status becomes FOREGROUND.
            restoreConnectionModel();
            sendCallServiceAction("ACTION_INCOMING_CALL_SERVICE_ALREADY_STARTED");
        } else if (intent.getAction().equalsIgnoreCase("ACTION_INCOMING_CALL_RECEIVE")) {
            // Answers at once as a voice call. onReceiveVoiceCall replaces the container content,
            // which is empty here, so the replace acts as an add.
            startReceiverConnection(intent, myMemberId);
            onReceiveVoiceCall();
        }
    }

    /**
     * For an incoming call, the peer is the sender from the extras and the intent's room id is
     * passed on. Setting the fields here lets redial and phone call target the caller later.
     */
    private void startReceiverConnection(Intent intent, String myMemberId) {
        String roomId = intent.getStringExtra("DATA_ROOM_ID");
        memberId = intent.getStringExtra("DATA_SENDER_ID");
        memberName = intent.getStringExtra("DATA_SENDER_NAME");
        callType = intent.getIntExtra("DATA_CALL_TYPE", VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());

        callPresenter.connect(
                this,
                myMemberId,
                roomId,
                memberId,
                memberName,
                callType,
                VoipRepository.CONNECT_TYPE.RECEIVER
        );
    }

    /**
     * Leaves the fields unchanged when no model exists, but sets the behavior status to FOREGROUND
     * in every case.
     */
    private void restoreConnectionModel() {
        if (VoipRepository.instance.hasConnectionModel()) {
            memberId = VoipRepository.instance.getConnectionModel().getMemberId();
            memberName = VoipRepository.instance.getConnectionModel().getMemberName();
            callType = VoipRepository.instance.getCallType().ordinal();
        }
        VoipRepository.instance.setBehaviorStatus(VoipRepository.BEHAVIOR_STATUS.FOREGROUND);
    }

    private boolean shouldIgnoreIntent(Intent intent) {
        String action = intent.getAction();
        // Example: while the status is anything but NONE, ACTION_INCOMING_CALL returns true; with
        // status NONE, ACTION_SWITCH_FOREGROUND returns true. Once the presenter exists, other
        // actions are never ignored.
        return callPresenter == null
                || (action.equals("ACTION_INCOMING_CALL") && callPresenter.isInCall())
                || (action.equals("ACTION_CALLER_MAKE_CALL") && callPresenter.isInCall())
                || (action.equals("ACTION_SWITCH_FOREGROUND") && !callPresenter.isInCall());
    }

    /**
     * Runs each time initCall runs. The watcher is unregistered only in onDestroy.
     */
    private void setupHomekeyWatcher() {
        homekeyWatcher = new HomekeyWatcher(this);
        homekeyWatcher.setListener(new HomekeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                // Home minimizes the call only on API 23 and up, with overlay permission granted
                // and a live call. Otherwise pressing home sends nothing to CallService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(CallActivity.this)
                            && VoipRepository.instance.getConnectStatus() != VoipRepository.CONNECT_STATUS.DISCONNECTING
                            && VoipRepository.instance.getConnectStatus() != VoipRepository.CONNECT_STATUS.NONE) {
                        minimizeCall();
                    }
                }
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        homekeyWatcher.register();
    }

    //<editor-fold desc="Call Fragments" defaultstate="collapsed">
    private void showReceiveCallFragment() {
        // add places the receive screen on top of whatever the container holds.
        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, and an IllegalStateException is only logged.
        try {
            callFragment = ReceiveCallFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.call_fragment_container, callFragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            BaseLog.e(
                    VoipRepository.instance.getLogKey() + "setReceiveCallFragment:" + e.getMessage()
            );
        }
    }

    /**
     * Same as the receive screen but for the voice screen; it also adds rather than replaces.
     */
    private void showVoiceCallFragment() {
        try {
            callFragment = VoiceCallFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.call_fragment_container, callFragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            BaseLog.e(
                    VoipRepository.instance.getLogKey() + "setVoiceCallFragment:" + e.getMessage()
            );
        }
    }

    private void showVideoCallFragment() {
        try {
            callFragment = VideoCallFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.call_fragment_container, callFragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            BaseLog.e(
                    VoipRepository.instance.getLogKey() + "setVideoCallFragment" + e.getMessage()
            );
        }
    }

    /**
     * Used when answering: replace removes the receive screen from the container before adding the
     * voice screen.
     */
    private void switchToVoiceCallFragment() {
        try {
            callFragment = VoiceCallFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.call_fragment_container, callFragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            BaseLog.e(
                    VoipRepository.instance.getLogKey() + "switchVoiceCallFragment:" + e.getMessage()
            );
        }
    }

    /**
     * Video counterpart of switchToVoiceCallFragment, used when a video call is answered.
     */
    private void switchToVideoCallFragment() {
        try {
            callFragment = VideoCallFragment.newInstance();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.call_fragment_container, callFragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            BaseLog.e(
                    VoipRepository.instance.getLogKey() + "switchVideoCallFragment:" + e.getMessage()
            );
        }
    }
//</editor-fold>

    //<editor-fold desc="Dialogs" defaultstate="collapsed">
    private void showConnectErrorDialog() {
        // The dialog's only button finishes the activity through finishCall.
        CommonDialog dialog = DialogFactory.createConfirmDialogWithButton(
                this,
                getString(com.dorvitro.messenger.mvoip.R.string.dialog_title_error),
                getString(com.dorvitro.messenger.mvoip.R.string.alert_network_status_not_connect_exception),
                com.dorvitro.messenger.mvoip.R.string.dialog_label_ok,
                this::finishCall
        );
        dialog.show();
    }

    /**
     * Call 시작
     */
    public void initCall() {
        // Reached from onCreate, from the permission result, and from both answers to the setup
        // overlay prompt.
        setupHomekeyWatcher();
        handleIntent(getIntent());
    }

    /**
     * overlay 권한설정 dialog
     */
    public void showOverlayPermissionDialog(CommonDialog.ConfirmListener confirmListener, CommonDialog.CancelListener cancelListener) {
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(
                this,
                null,
                getString(com.dorvitro.messenger.mvoip.R.string.permission_relation_message_overlay),
                com.dorvitro.messenger.mvoip.R.string.permission_agree,
                com.dorvitro.messenger.mvoip.R.string.permission_not_agree
        );
        // Not cancelable, so the user has to pick agree or not agree, and the matching listener
        // runs.
        dialog.setCancelable(false);
        dialog.setConfirmListener(confirmListener)
                .setCancelListener(cancelListener)
                .show();
    }

    /**
     * 통화 init fail dialog
     */
    public void showVoipFailDialog() {
        // Shown when the audio permissions are still missing after the request. OK closes the
        // activity without starting a call.
        CommonDialog dialog = DialogFactory.createConfirmDialogWithButton(
                this,
                null,
                getString(com.dorvitro.messenger.mvoip.R.string.permission_relation_voip_fail),
                com.dorvitro.messenger.mvoip.R.string.dialog_label_ok,
                this::finish
        );
        dialog.show();
    }
//</editor-fold>

    //<editor-fold desc="Call View" defaultstate="collapsed">
    @Override
    public void onReceiveVoiceCall() {
        BaseLog.i(
                VoipRepository.instance.getLogKey() + "TOBY receive voice call clicked."
        );
        // The status is set to RECEIVER_WAITING before the ACTION_RECEIVER_MAKE_CALL intent goes
        // to CallService.
        callPresenter.setConnectStatus(VoipRepository.CONNECT_STATUS.RECEIVER_WAITING);
        switchToVoiceCallFragment();
        sendCallServiceAction("ACTION_RECEIVER_MAKE_CALL");
    }

    @Override
    public void onReceiveVideoCall() {
        BaseLog.i(
                VoipRepository.instance.getLogKey() + "receive video call clicked."
        );
        callPresenter.setConnectStatus(VoipRepository.CONNECT_STATUS.RECEIVER_WAITING);
        switchToVideoCallFragment();
        sendCallServiceAction("ACTION_RECEIVER_MAKE_CALL");
    }

    @Override
    public void onHangup(String leaveType) {
        BaseLog.i(
                VoipRepository.instance.getLogKey() + "hangup clicked. leaveType : " + leaveType
        );
        // The activity does not finish itself here. It only passes the leave type to CallService
        // as DATA_CALL_ENDTYPE.
        sendSelfCancelCall(leaveType);
    }

    @Override
    public void onSwitchBackground() {
        // Uses IGNORE rather than BACKGROUND, so onResume of a later instance does not pull the
        // call back to the foreground.
        callPresenter.setBehaviorStatus(VoipRepository.BEHAVIOR_STATUS.IGNORE);
        sendCallServiceAction("ACTION_SWITCH_BACKGROUND");
        finishCall();
    }

    @Override
    public void onRedial() {
        // Nothing happens until an intent or a restored model has set memberId. Otherwise it
        // reconnects as sender with an empty room id and the stored call type, then asks the
        // current fragment to refresh instead of swapping it.
        if (StringUtils.isNotEmpty(memberId)) {
            AnalyticsHolder.logEvent(EventClick.ClickVoipRedial);
            callPresenter.connect(
                    this,
                    accountManager.getMemberId(),
                    "",
                    memberId,
                    memberName,
                    callType,
                    VoipRepository.CONNECT_TYPE.SENDER
            );
            callFragment.onCallStateChanged();
            sendCallServiceAction("ACTION_CALLER_MAKE_CALL");
            PushNotifier.showCallForeground(this, memberName, false);
        }
    }

    @Override
    public void onMakePhoneCall() {
        // The peer is looked up only in the local repository, and nothing happens if it is not
        // cached. ACTION_DIAL opens the dialer with the number filled in but does not place the
        // call, and then the activity closes.
        Member member = callPresenter.getMember(memberId);
        if (member != null) {
            AnalyticsHolder.logEvent(EventClick.ClickVoipMakePhoneCall);
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + member.getPhone())));
            finishCall();
        }
    }

    @Override
    public void setToggleMic() {
        // Toggles and switches carry no extras; CallService gets only the action name.
        sendCallServiceAction("ACTION_TOGGLE_MUTE");
    }

    @Override
    public void onLoudspeakerOn() {
        sendCallServiceAction("ACTION_LOUDSPEAKER_ON");
    }

    @Override
    public void setToggleVideoEnable() {
        sendCallServiceAction("ACTION_TOGGLE_VIDEO");
    }

    @Override
    public void onSwitchCamera() {
        sendCallServiceAction("ACTION_SWITCH_CAMERA");
    }

    @Override
    public void minimizeAndFinish() {
        // BACKGROUND is set before finishing, which lets onResume switch the call back to the
        // foreground the next time the screen opens.
        minimizeCall();
        finish();
    }

    public void minimizeCall() {
        AnalyticsHolder.logEvent(EventClick.ClickVoipMinimize);
        callPresenter.setBehaviorStatus(VoipRepository.BEHAVIOR_STATUS.BACKGROUND);
        sendCallServiceAction("ACTION_SWITCH_BACKGROUND");
    }

    @Override
    public void finishCall() {
        // Only closes the screen; nothing is sent to CallService.
        finish();
    }
//</editor-fold>

    //<editor-fold desc="Member" defaultstate="collapsed">
    @Override
    public void onMemberUpdated() {
        // Posted to the UI thread because it updates fragment views. If the caller is already on
        // that thread, Android runs it at once.
        runOnUiThread(() -> updateConnectionMember());
    }

    private void updateConnectionMember() {
        if (VoipRepository.instance.hasConnectionModel()) {
            // Uses the model's member id, not the field, so it refreshes whoever the repository is
            // connected to.
            String memberId = VoipRepository.instance.getConnectionModel().getMemberId();
            Member member = memberRepository.getMember(memberId);

            if (member != null && VoipRepository.instance.hasConnectionModel()) {
                VoipRepository.instance.getConnectionModel().setMemberName(
                        member.getNameWithNickname()
                );

                // A missing department or position becomes " - ". For example, department Sales
                // with an empty position gives Sales, then the separator, then " - ".
                String department = StringUtils.isNotEmpty(member.getDepartment()) ?
                        member.getDepartment() : " - ";
                String position = StringUtils.isNotEmpty(member.getPosition()) ?
                        member.getPosition() : " - ";
                VoipRepository.instance.getConnectionModel().setNickname(
                        String.format("%s\u2219%s", department, position)
                );


                VoipRepository.instance.getConnectionModel().setProfileUrl(
                        member.getProfileImage()
                );

                // The fragment redraws from the updated model, and CallService is told the member
                // picture may have changed.
                if (callFragment != null) {
                    callFragment.showConnectionInfo();
                }

                sendCallServiceAction("ACTION_MEMBER_PICTURE");
            }
        }
    }
//</editor-fold>

    //<editor-fold desc="Call Service" defaultstate="collapsed">
    public void sendCallServiceAction(String action) {
        // Builds a new intent for each action. If the service is already running, startService
        // delivers the intent to it rather than starting a second one.
        Intent intent = new Intent(this, CallService.class);
        intent.setAction(action);
        startService(intent);
    }

    public void sendSelfCancelCall(String leaveType) {
        Intent intent = new Intent(this, CallService.class);
        intent.setAction("ACTION_SELF_CANCEL_CALL");
        intent.putExtra("DATA_CALL_ENDTYPE", leaveType);
        startService(intent);
    }
//</editor-fold>

    //<editor-fold desc="Permission" defaultstate="collapsed">
    private boolean hasPermissions(String... permissions) {
        // Stops at the first denied permission. An empty list counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        // The library shows the given rationale title and message and emits one result, or logs an
        // error.
        createPermissionRequest(
                com.dorvitro.messenger.mvoip.R.string.permission_relation_title_check,
                com.dorvitro.messenger.mvoip.R.string.permission_relation_message_voip,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH
        ).subscribe(
                result -> onPermissionResult(result),
                e -> logPermissionError(e)
        );
    }

    private void onPermissionResult(com.gun0912.tedpermission.TedPermissionResult result) {
        // The library's result is not read; the three permissions are checked again directly.
        if (hasPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH)) {
            // On API 23 and up, the overlay prompt appears at most until it is answered. Both
            // answers set the overlay preference, so later launches go straight to initCall even
            // while overlay permission stays denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !PreferenceProvider.getOverlayPreference().isOverlaySelect()
                    && !hasPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                showOverlayPermissionDialog(() -> startOverlayPermissionRequest(),
                        (CommonDialog.CancelListener) () -> onOverlayPermissionDenied());
            } else {
                initCall();
            }
        } else {
            // The audio permissions were refused, so the failure dialog closes the activity.
            showVoipFailDialog();
        }
    }

    private void startOverlayPermissionRequest() {
        // The preference is set before opening settings, so the prompt does not come back even if
        // the user backs out. onActivityResult with 1234 then starts the call.
        PreferenceProvider.getOverlayPreference().setOverlaySelect();
        runIfOverlayGranted(1234, this::resumeAfterOverlayPermission);
    }

    private void resumeAfterOverlayPermission() {
        initCall();
    }

    private void onOverlayPermissionDenied() {
        PreferenceProvider.getOverlayPreference().setOverlaySelect();
        initCall();
    }

    /**
     * Only logs the error: the call is not started and no dialog appears.
     */
    private static void logPermissionError(Throwable e) {
        BaseLog.w(e);
    }

    private void runIfOverlayGranted(int requestCode, Runnable action) {
        // It is only called from paths already limited to API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // Opens the settings screen for this package. The action is not run on return;
                // onActivityResult handles the request code instead.
                startActivityForResult(new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())),
                        requestCode);
            } else {
                action.run();
            }
        }
    }

    private Single<com.gun0912.tedpermission.TedPermissionResult> createPermissionRequest(int titleId, int messageId, String... permissions) {
        // The rationale dialog uses the given title and message and the shared OK label.
        return com.gun0912.tedpermission.rx2.TedPermission.create()
                .setRationaleTitle(titleId)
                .setRationaleMessage(messageId)
                .setRationaleConfirmText(com.dorvitro.messenger.mvoip.R.string.dialog_label_ok)
                .setPermissions(permissions)
                .request();

    }
//</editor-fold>
}
