/*
 * Reacts to call-service events for a single call whose state lives in the shared VoipRepository
 * singleton. UI steps are forwarded to a VoipCallController built over this instance, and service
 * actions go to the CallService. Most handlers check the repository's connect status, where only
 * CONNECTING counts as connected, and they log exceptions instead of throwing. Timeout messages go
 * to CallTimeoutHandler: code 2 re-arms the countdown when a call is placed or rings, and code 1
 * clears it when the call connects or is torn down. Teardown goes through terminateCall, which
 * runs endCall and then stops the service, usually followed by a broadcast to the activity.
 */
package com.dorvitro.messenger.mvoip.service;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.mvoip.data.VoipConnectionModel;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository.BEHAVIOR_STATUS;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository.CALL_TYPE;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository.CONNECT_STATUS;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository.CONNECT_TYPE;
import com.dorvitro.messenger.mvoip.service.media.AppRTCAudioManager;
import com.dorvitro.messenger.util.common.AppInfoUtils;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.webrtc.StatsReport;

public class CallController implements CallCallbacks.CallServiceCallback {

    private CallService callService;
    private CallCallbacks.CallViewCallback callFlow;
    /**
     * Message codes sent here drive the countdown defined in CallTimeoutHandler: 2 restarts it and
     * 1 cancels it.
     */
    private final CallTimeoutHandler timeoutHandler;

    public CallController(CallService callService, CallTimeoutHandler timeoutHandler) {
        this.callService = callService;
        this.timeoutHandler = timeoutHandler;
        // The view-flow controller gets this controller as its callback target, so the two
        // reference each other for their whole lifetime.
        this.callFlow = new VoipCallController(this);
    }

    @Override
    public void onCallerMakeCall() {
        try {
            // A call already in CONNECTING is not rebuilt, so repeated make-call events are
            // ignored.
            if (isConnected()) {
                return;
            }
            callService.playRingtone("dr_ring_arlam_2");
            // Code 2 clears any pending timer and schedules the 100000 ms check, so an outgoing
            // call that is never answered can still time out.
            timeoutHandler.sendEmptyMessage(2);
            createMakeCall();
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionCallerMakeVoiceCall NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionCallerMakeVoiceCall", e);
        }
    }

    @Override
    public void onReceiverMakeCall() {
        try {
            if (isConnected()) {
                return;
            }
            // The receiver is answering, so the ringtone is stopped before the call is built.
            callService.stopRingtone();
            createMakeCall();
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionReceiverMakeCall NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionReceiverMakeCall", e);
        }
    }

    @Override
    public void onIncomingCall() {
        try {
            // The ringtone and incoming screen start only when not yet connected, but the timeout
            // is re-armed either way.
            if (!isConnected()) {
                callService.playRingtone("dr_ring_4");
                createIncomingCall();
            }
            timeoutHandler.sendEmptyMessage(2);
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionIncomingCall NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionIncomingCall", e);
        }
    }

    @Override
    public void onIncomingCallAlreadyStarted() {
    }

    @Override
    public void onOpponentCancel(String streamId) {
        // Only a cancel for the current stream ends the call; a different stream id, or no
        // connection model at all, leaves the call untouched.
        if (VoipRepository.instance.hasConnectionModel() == true && VoipRepository.instance.getConnectionModel().getStreamId().equals(streamId) == true) {
            endCall("busy");
            // Code 1 drops the pending timeout so it cannot fire after this teardown.
            timeoutHandler.sendEmptyMessage(1);
            callService.stopCallService();
        }
    }

    @Override
    public void onSelfCancel(String streamId) {
        callFlow.onCallDenied();
        // Declining must come before terminateCall, because endCall overwrites the RECEIVE or
        // RECEIVER_WAITING status with DISCONNECTING, and the decline check would then skip.
        declineIncomingIfPending();
        terminateCall(streamId);
        onErrorResult("RETURN_CALL_END", 200, null);
    }

    @Override
    public void onTaskRemoved() {
        declineIncomingIfPending();
        // Same decline-then-terminate order as onSelfCancel, with close as the end state.
        terminateCall("close");
        onErrorResult("RETURN_CALL_END", 200, null);
    }

    @Override
    public void onCallStarted() {
        // The end state receive_other_device is passed to the view flow, and the activity gets
        // PUSH_VOIP_DISCONNECT instead of RETURN_CALL_END.
        terminateCall("receive_other_device");
        onErrorResult("PUSH_VOIP_DISCONNECT", 202, null);
    }

    @Override
    public void onCallSetupFailed() {
        if (callService != null) {
            callService.refreshCallNotification();
        }
    }

    @Override
    public void onToggleMute() {
        // Mute, speaker, video and camera actions all do nothing unless the status is CONNECTING.
        if (isConnected()) {
            try {
                callService.toggleMute();
            } catch (NullPointerException e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "toggleMute NPE", e);
            } catch (Exception e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "toggleMute", e);
            }
        }
    }

    @Override
    public void onLoudspeakerOn() {
        if (isConnected()) {
            try {
                callService.toggleSpeaker();
            } catch (NullPointerException e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "toggleLoudSpeaker NPE", e);
            } catch (Exception e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "toggleLoudSpeaker", e);
            }
        }
    }

    @Override
    public void onToggleVideo() {
        if (isConnected()) {
            try {
                // The repository flag is flipped first, so the callback and the
                // RETURN_VIDEO_ENABLE broadcast both see the new value.
                VoipRepository.instance.setToggleVideoEnable();
                callFlow.onSpeakerStateChanged(VoipRepository.instance.isVideoEnable());
                onErrorResult("RETURN_VIDEO_ENABLE", 0, null);
            } catch (NullPointerException e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "toggleVideo NPE", e);
            } catch (Exception e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "toggleVideo", e);
            }
        }
    }

    @Override
    public void onVoiceToVideo() {
    }

    @Override
    public void onSwitchCamera() {
        if (isConnected()) {
            try {
                callFlow.onForegroundEntered();
            } catch (NullPointerException e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "switchCamera NPE", e);
            } catch (Exception e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "switchCamera", e);
            }
        }
    }

    @Override
    public void onSwitchBackground() {
        // While idle or already tearing down, neither the chat head nor the ringtone is touched.
        if (VoipRepository.instance.getConnectStatus() == CONNECT_STATUS.NONE || VoipRepository.instance.getConnectStatus() == CONNECT_STATUS.DISCONNECTING) {
            return;
        }
        try {
            // BACKGROUND creates and shows the chat head, IGNORE only stops the ringtone, and any
            // other behavior does nothing.
            if (VoipRepository.instance.getBehaviorStatus() == BEHAVIOR_STATUS.BACKGROUND) {
                callService.createChatHeadView();
                setVisibleChatHead(true);
            } else if (VoipRepository.instance.getBehaviorStatus() == BEHAVIOR_STATUS.IGNORE) {
                callService.stopRingtone();
            }
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionBackground NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "actionBackground", e);
        }
    }

    @Override
    public void onSwitchForeground() {
        setVisibleChatHead(false);
    }

    @Override
    public void onMemberPicture() {
        callService.refreshChatHeadProfile();
    }

    @Override
    public void onResultBroadcast(String action, int errorCode, String reason) {
        String appVersion = AppInfoUtils.getVersionName();
        VoipConnectionModel currentConnectionModel = VoipRepository.instance.getConnectionModel();
        // The parameter reads streamId(version/action), with an empty stream id when there is no
        // connection model; stream s1, version v, action A gives s1(v/A).
        AnalyticsHolder.logEventWithParam(EventChat.ChatCallFailed, (currentConnectionModel != null ? currentConnectionModel.getStreamId() : "") + "(" + appVersion + "/" + action + ")");
        BaseLog.e(VoipRepository.instance.getLogKey() + "errorResult action:" + action + ", errorCode = " + errorCode + ", reason = " + reason);
        // Decline runs before teardown for the same reason as in onSelfCancel.
        declineIncomingIfPending();
        // The end state is taken before terminateCall changes the status: closeError if the call
        // had reached CONNECTING, openError otherwise.
        String closeState = isConnected() ? "closeError" : "openError";
        timeoutHandler.sendEmptyMessage(1);
        // The caller's action, code and reason go to the activity before teardown starts.
        onErrorResult(action, errorCode, reason);
        terminateCall(closeState);
    }

    @Override
    public void onErrorResult(String action, int errorCode, String reason) {
        // Every result sent to the activity in this class passes through here.
        callService.sendBroadcastToActivity(action, errorCode, reason);
    }

    /**
     * Repeated calls are harmless: the DISCONNECTING check skips the cleanup after the first call.
     * The finally block still refreshes the notification on every call, even after a logged
     * exception.
     */
    public void endCall(String endState) {
        try {
            if (VoipRepository.instance.getConnectStatus() != CONNECT_STATUS.DISCONNECTING) {
                // The status is set before the cleanup steps, so onSwitchBackground and
                // onCallFinished stop acting even if a later step throws.
                VoipRepository.instance.setConnectStatus(CONNECT_STATUS.DISCONNECTING);
                callService.removeChatHeadView();
                callService.refreshCallNotification();
                callService.stopAudioManager();
                callService.stopRingtone();
                callFlow.showNotice(endState);
            }
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "endCall NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "endCall", e);
        } finally {
            callService.refreshCallNotification();
        }
    }

    @Override
    public void onServiceReady() {
        timeoutHandler.sendEmptyMessage(1);
        // Handled as a timeout: pending timers are cleared, the call is torn down with end state
        // timeout, and RETURN_CALL_END is broadcast with code 400.
        terminateCall("timeout");
        onErrorResult("RETURN_CALL_END", 400, null);
    }

    /**
     * true shows the chat head and false hides it. For video calls the view flow also gets the
     * background or foreground sequence, and onContextReleased runs in both branches.
     */
    public void setVisibleChatHead(boolean isBackground) {
        callService.setChatHeadVisible(isBackground);
        if (VoipRepository.instance.getCallType() == CALL_TYPE.VIDEO_CALL) {
            if (isBackground) {
                callFlow.onVideoStopped();
                callFlow.onCameraSwitched();
            } else {
                callFlow.onVideoStarted();
                callFlow.onMicStateChanged(false);
            }
            callFlow.onContextReleased(callService);
        }
    }

    @Override
    public void onCallFinished() {
        try {
            // A success that arrives after teardown has begun is ignored, so a late connect cannot
            // revive a call being closed.
            if (VoipRepository.instance.getConnectStatus() != CONNECT_STATUS.DISCONNECTING) {
                BaseLog.i(VoipRepository.instance.getLogKey() + "OnConnectSuccessful");
                // CONNECTING is the status isConnected checks, so this line turns on the mute,
                // speaker, video and camera handlers.
                VoipRepository.instance.setConnectStatus(CONNECT_STATUS.CONNECTING);
                timeoutHandler.sendEmptyMessage(1);
                // Only the calling side sends the stream and member ids to the view flow.
                if (VoipRepository.instance.getConnectType() == CONNECT_TYPE.SENDER) {
                    String streamId = VoipRepository.instance.getConnectionModel().getStreamId();
                    String userId = VoipRepository.instance.getConnectionModel().getMemberId();
                    callFlow.onUserInfoUpdated(streamId, userId);
                }
                VoipRepository.instance.setConnectTime();
                callService.stopRingtone();
                // Each connect routes audio to EARPIECE, whatever device was chosen before.
                callService.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                callService.createCallNotification();
                onErrorResult("RETURN_CALL_CONNECTED", 0, null);
            }
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "OnConnectSuccessful NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "OnConnectSuccessful", e);
        }
    }

    /**
     * Sends the state with the stream, member, sender and track ids, but only when a connection
     * model exists and both the stream and member ids are non-empty; otherwise nothing is sent.
     */
    public void setStateBusy(final String state) {
        try {
            if (VoipRepository.instance.hasConnectionModel() == true) {
                String streamId = VoipRepository.instance.getConnectionModel().getStreamId();
                String userId = VoipRepository.instance.getConnectionModel().getMemberId();
                String pushSessionId = VoipRepository.instance.getConnectionModel().getSenderId();
                String tag = VoipRepository.instance.getConnectionModel().getTrackId();
                if (StringUtils.isNotEmpty(streamId) == true && StringUtils.isNotEmpty(userId) == true) {
                    BaseLog.i(VoipRepository.instance.getLogKey() + "setStateBusy:" + state);
                    callFlow.onConnectionInfo(state, streamId, userId, pushSessionId, tag);
                }
            }
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "setStateBusy NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "setStateBusy", e);
        }
    }

    @Override
    public void onStatsReport(final StatsReport[] reportArray) {
    }

    private void createMakeCall() {
        // Any call type other than VOICE_CALL is built as a video call.
        if (VoipRepository.instance.getCallType() == CALL_TYPE.VOICE_CALL) {
            createVoiceCall();
        } else {
            createVideoCall();
        }
    }

    private void createVoiceCall() {
        // Failures are reported to the service through notifyCallResult as RETURN_INTERNAL_ERROR,
        // with the exception message attached, rather than thrown.
        try {
            callFlow.onCallConnecting();
            callFlow.onCallConnected();
            callFlow.onContextReady(callService);
            callFlow.onCallDisconnected();
            callFlow.onBackgroundEntered();
        } catch (NullPointerException e) {
            callService.notifyCallResult("RETURN_INTERNAL_ERROR", -888999, "createMakeVoiceCall NPE:" + e.getMessage());
        } catch (Exception e) {
            callService.notifyCallResult("RETURN_INTERNAL_ERROR", -888999, "createMakeVoiceCall exception:" + e.getMessage());
        }
    }

    private void createVideoCall() {
        try {
            // Unlike the voice order, the context is readied and video started before the call is
            // marked connected.
            callFlow.onCallConnecting();
            callFlow.onContextReady(callService);
            callFlow.onVideoStarted();
            callFlow.onMicStateChanged(false);
            callFlow.onContextReleased(callService);
            callFlow.onCallConnected();
            callFlow.onCallDisconnected();
            callFlow.onBackgroundEntered();
        } catch (NullPointerException e) {
            callService.notifyCallResult("RETURN_INTERNAL_ERROR", -888999, "createMakeVideoCall NPE:" + e.getMessage());
        } catch (Exception e) {
            callService.notifyCallResult("RETURN_INTERNAL_ERROR", -888999, "createMakeVideoCall exception:" + e.getMessage());
        }
    }

    private void createIncomingCall() {
        VoipConnectionModel connectionModel = VoipRepository.instance.getConnectionModel();
        // Without a connection model there is no stream id to show, so an internal error is
        // reported instead.
        if (connectionModel == null) {
            callService.notifyCallResult("RETURN_INTERNAL_ERROR", -888999, "createIncomingCall connectionModel is null");
            return;
        }
        callFlow.showWarning(connectionModel.getStreamId());
    }

    private void declineIncomingIfPending() {
        // Declines only for the receiving side while it is still in RECEIVE or RECEIVER_WAITING;
        // callers and calls past that point return here.
        if (VoipRepository.instance.getConnectType() != CONNECT_TYPE.RECEIVER) {
            return;
        }
        if (VoipRepository.instance.getConnectStatus() != CONNECT_STATUS.RECEIVE
                && VoipRepository.instance.getConnectStatus() != CONNECT_STATUS.RECEIVER_WAITING) {
            return;
        }
        setStateBusy("decline");
    }

    private void terminateCall(String endState) {
        // endCall runs first, so the cleanup happens before the service is stopped.
        endCall(endState);
        callService.stopCallService();
    }

    private boolean isConnected() {
        // CONNECTING, set in onCallFinished, is the only status counted as connected.
        return VoipRepository.instance.getConnectStatus() == CONNECT_STATUS.CONNECTING;
    }
}
