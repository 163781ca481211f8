/*
 * Declares the two listener contracts of a call. CallService turns each incoming start action into
 * one CallServiceCallback method, and its controller implements that interface. CallViewCallback
 * carries the resulting state changes and messages toward the call screen.
 */
package com.dorvitro.messenger.mvoip.service;

import android.content.Context;

import org.webrtc.StatsReport;

public interface CallCallbacks {

    /**
     * CallService calls this interface once per recognised intent action; onServiceReady fires
     * when the timeout handler completes.
     */
    interface CallServiceCallback {
        void onStatsReport(StatsReport[] reports);
        void onOpponentCancel(String roomId);
        void onSelfCancel(String callEndType);
        void onResultBroadcast(String action, int errorCode, String reason);
        void onErrorResult(String action, int errorCode, String reason);

        void onCallerMakeCall();
        void onReceiverMakeCall();
        void onIncomingCall();
        void onIncomingCallAlreadyStarted();
        void onTaskRemoved();
        void onCallStarted();
        void onCallSetupFailed();

        void onVoiceToVideo();
        void onToggleMute();
        void onLoudspeakerOn();
        void onToggleVideo();
        void onSwitchCamera();
        void onSwitchBackground();
        void onSwitchForeground();
        void onMemberPicture();
        void onServiceReady();
        void onCallFinished();
    }

    /**
     * Events for the call screen: mic and speaker state, connection details, notices and call
     * progress.
     */
    interface CallViewCallback {
        void onMicStateChanged(boolean enabled);
        void onSpeakerStateChanged(boolean enabled);
        void onConnectionInfo(String sessionId, String streamId, String serverUrl, String portNum, String clientVersion);
        void showNotice(String txt);
        void showWarning(String txt);

        void onCallConnecting();
        void onCallConnected();
        void onCallDisconnected();
        void onVideoStarted();
        void onVideoStopped();
        void onCameraSwitched();
        void onBackgroundEntered();
        void onForegroundEntered();
        void onCallDenied();
        void onContextReady(Context context);
        void onUserInfoUpdated(String profileImageUrl, String memberName);
        void onContextReleased(Context context);
    }
}
