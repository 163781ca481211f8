/*
 * Runs the call timeout on an Android Handler and exposes its expiry as an RxJava Completable.
 * Message 2 replaces any pending work with a check 100000 ms (100 s) later, message 1 cancels
 * pending work, and message 0 is the check itself.
 */
package com.dorvitro.messenger.mvoip.service;

import android.os.Handler;
import android.os.Message;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository.CONNECT_STATUS;
import com.dorvitro.messenger.util.common.AppInfoUtils;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

public class CallTimeoutHandler extends Handler {

    /**
     * A CompletableSubject completes at most once, so this handler can signal only one timeout.
     */
    private final CompletableSubject timeoutSubject = CompletableSubject.create();

    public Completable observeCompletion() {
        return timeoutSubject.hide();
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Completes only while the call is still in RECEIVE or SENDER_WAITING; once the
                // call has connected or ended, the check does nothing.
                if (VoipRepository.instance.getConnectStatus() == CONNECT_STATUS.RECEIVE || VoipRepository.instance.getConnectStatus() == CONNECT_STATUS.SENDER_WAITING) {
                    String appVersion = AppInfoUtils.getVersionName();
                    AnalyticsHolder.logEventWithParam(EventChat.ChatCallFailed, VoipRepository.instance.getConnectionModel().getStreamId() + "(" + appVersion + "/timeout)");
                    timeoutSubject.onComplete();
                } // if
            } break;
            case 1: {
                // A null token removes every pending message and callback on this handler.
                removeCallbacksAndMessages(null);
            } break;
            case 2: {
                removeCallbacksAndMessages(null);
                sendEmptyMessageDelayed(0, 100000);
            } break;
        } // switch
    }
}
