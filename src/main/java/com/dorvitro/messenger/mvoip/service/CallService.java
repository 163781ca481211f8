/*
 * Runs a call as an unbound Android service. On creation it shows the chat head when overlays are
 * allowed, builds a CallController around a CallTimeoutHandler and starts the audio manager on the
 * earpiece. onStartCommand forwards the action string of each start intent to the matching
 * CallServiceCallback method. Public helpers cover mute, speaker, ringtone, notification, chat
 * head and local broadcasts, and the mute and speaker flags live in VoipRepository. onDestroy
 * stops the ringtone and the timeout handler, then clears that repository.
 */
package com.dorvitro.messenger.mvoip.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.media.AppRTCAudioManager;
import com.dorvitro.messenger.mvoip.service.view.ChatHeadView;
import com.dorvitro.messenger.mvoip.service.view.OngoingCallNotification;
import com.dorvitro.messenger.util.system.notification.PushNotifier;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class CallService extends Service {

    private OngoingCallNotification callNotificationView;
    private ChatHeadView chatHeadView;

    private CallCallbacks.CallServiceCallback serviceCallback;
    private CallTimeoutHandler callHandler;

    private Disposable statusDisposable;

    private AppRTCAudioManager audioManager = null;
    private Vibrator vibrator = null;
    private MediaPlayer mediaPlayer = null;
    private final Handler handler = new Handler();

    /**
     * Device changes go to onAudioDevicesChanged, whose body is empty, so they have no effect
     * here.
     */
    private AppRTCAudioManager.AudioDeviceListener audioDeviceListener = (audioDevice, availableAudioDevices) -> onAudioDevicesChanged(audioDevice, availableAudioDevices);

    private static void onAudioDevicesChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) { }

    @Override
    public void onCreate() {
        super.onCreate();

        // On API 23 and above the chat head exists only when overlay permission is granted, so
        // every later chat-head method checks for null.
        createChatHeadView();

        callHandler = new CallTimeoutHandler();
        serviceCallback = new CallController(this, callHandler);
        // serviceCallback.onServiceReady runs on the main thread once the handler signals
        // completion; stopCallHandler disposes this subscription.
        statusDisposable = callHandler.observeCompletion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(serviceCallback::onServiceReady);

        // Audio starts on the earpiece; toggleSpeaker and playRingtoneSound switch the device
        // later.
        audioManager = AppRTCAudioManager.create(this);
        audioManager.start(audioDeviceListener);
        audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
    }

    @Override
    public void onDestroy() {
        // The ringtone is stopped and the handler subscription disposed before the repository is
        // cleared. This cancels the delayed player start and the ready callback first.
        stopRingtone();
        stopCallHandler();
        VoipRepository.instance.clear();
        super.onDestroy();
    }

    private void stopCallHandler() {
        callHandler.sendEmptyMessage(1);
        if (statusDisposable != null) {
            statusDisposable.dispose();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        serviceCallback.onTaskRemoved();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent != null ? intent.getAction() : null;
            if (action != null) {
                BaseLog.i(VoipRepository.instance.getLogKey() + "onStartCommand action:" + action + ", extras : " + ((intent.getExtras() != null) ? intent.getExtras().toString() : "null"));

                if (action.equals("ACTION_INCOMING_CALL")) {
                    serviceCallback.onIncomingCall();
                } else if (action.equals("ACTION_INCOMING_CALL_SERVICE_ALREADY_STARTED")) {
                    serviceCallback.onIncomingCallAlreadyStarted();
                } else if (action.equals("ACTION_CALLER_MAKE_CALL")) {
                    serviceCallback.onCallerMakeCall();
                } else if (action.equals("ACTION_RECEIVER_MAKE_CALL")) {
                    serviceCallback.onReceiverMakeCall();
                } else if (action.equals("ACTION_OPPONENT_CANCEL_CALL")) {
                    String roomId = intent.getStringExtra("DATA_ROOM_ID");
                    serviceCallback.onOpponentCancel(roomId);
                } else if (action.equals("ACTION_SELF_CANCEL_CALL")) {
                    String callEndType = intent.getStringExtra("DATA_CALL_ENDTYPE");
                    serviceCallback.onSelfCancel(callEndType);
                } else if (action.equals("ACTION_VOICE_TO_VIDEO")) {
                    serviceCallback.onVoiceToVideo();
                } else if (action.equals("ACTION_TOGGLE_MUTE")) {
                    serviceCallback.onToggleMute();
                } else if (action.equals("ACTION_LOUDSPEAKER_ON")) {
                    serviceCallback.onLoudspeakerOn();
                } else if (action.equals("ACTION_TOGGLE_VIDEO")) {
                    serviceCallback.onToggleVideo();
                } else if (action.equals("ACTION_SWITCH_CAMERA")) {
                    serviceCallback.onSwitchCamera();
                } else if (action.equals("ACTION_SWITCH_BACKGROUND")) {
                    serviceCallback.onSwitchBackground();
                } else if (action.equals("ACTION_SWITCH_FOREGROUND")) {
                    serviceCallback.onSwitchForeground();
                } else if (action.equals("ACTION_MEMBER_PICTURE")) {
                    serviceCallback.onMemberPicture();
                } else if (action.equals("ACTION_INCOMING_CALL_DENY")) {
                    // A declined incoming call is reported as a self cancel with end type
                    // "decline".
                    serviceCallback.onSelfCancel("decline");
                }
            }
        } catch (NullPointerException e) {
            BaseLog.i(e.getMessage() + " / " + intent);
        } catch (Exception e) {
            BaseLog.i(e.getMessage() + " / " + intent);
        } finally {
            return START_NOT_STICKY;
        }
    }

    public void notifyCallResult(String action, int errorCode, String reason) {
        serviceCallback.onResultBroadcast(action, errorCode, reason);
    }

    /**
     * Puts errorCode under DATA_CODE and reason under DATA_MESSAGE and sends through
     * LocalBroadcastManager, so only receivers in this app process get it.
     */
    public void sendBroadcastToActivity(String action, int errorCode, String reason) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "sendBroadcastToActivity action:" + action + ", errorCode = " + errorCode + ", reason = " + reason);
        Intent broadcastIntent = new Intent(action);
        broadcastIntent.putExtra("DATA_CODE", errorCode);
        broadcastIntent.putExtra("DATA_MESSAGE", reason);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    public void createChatHeadView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                chatHeadView = new ChatHeadView(this);
            }
        } else {
            chatHeadView = new ChatHeadView(this);
        }
    }

    public void refreshChatHeadProfile() {
        if (chatHeadView != null) {
            chatHeadView.setProfileImageUrl();
        }
    }

    public void removeChatHeadView() {
        if (chatHeadView != null) {
            chatHeadView.removeFromWindow();
            chatHeadView = null;
        }
    }

    public void setChatHeadVisible(boolean visible) {
        if (chatHeadView != null) {
            chatHeadView.setVisibleChatHead(visible);
        }
    }

    public void createCallNotification() {
        callNotificationView = new OngoingCallNotification(this);
    }

    public void refreshCallNotification() {
        // Dismisses the notification this service created. When createCallNotification was never
        // called, it cancels the call notification through PushNotifier instead.
        if (callNotificationView != null) {
            callNotificationView.dismiss();
        } else {
            PushNotifier.cancelCallNotification(this);
        }
    }

    /**
     * Does nothing until the audio manager exists. The shared mic flag flips first, then the
     * microphone is muted when the flag is now false, so the flag is already updated when
     * RETURN_TOGGLE_MUTE goes out.
     */
    public void toggleMute() {
        if (audioManager != null) {
            VoipRepository.instance.setToggleMic();
            audioManager.setMicrophoneMute(!VoipRepository.instance.isMicEnable());
            sendBroadcastToActivity("RETURN_TOGGLE_MUTE", 0, null);
        }
    }

    /**
     * Same order as toggleMute: the speaker flag flips, then speakerphone is chosen when it is
     * true and the earpiece otherwise.
     */
    public void toggleSpeaker() {
        if (audioManager != null) {
            VoipRepository.instance.setToggleSpeaker();
            selectAudioDevice(VoipRepository.instance.isLoudSpeakerEnabled() ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
            sendBroadcastToActivity("RETURN_LAOUDSPEAKER_ON", 0, null);
        }
    }

    public void stopAudioManager() {
        if (audioManager != null) {
            audioManager.stop();
        }
    }

    /**
     * Removing every handler callback cancels a player start still inside its 500 ms delay. The
     * player is then stopped, released and nulled, and vibration is cancelled. Exceptions are
     * logged and not rethrown.
     */
    public void stopRingtone() {
        try {
            handler.removeCallbacksAndMessages(null);

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (IllegalStateException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "stopRingtone - " + e.getMessage());
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "stopRingtone", e);
        }
    }

    public void selectAudioDevice(AppRTCAudioManager.AudioDevice device) {
        if (device != null) {
            audioManager.setAudioDevice(device);
        }
    }

    /**
     * Chooses by ringer mode. Normal plays the named sound. Vibrate plays only "dr_ring_arlam_2"
     * and hands other types to startVibration, which acts only for "dr_ring_4". Silent and any
     * other mode play only "dr_ring_arlam_2".
     */
    public void playRingtone(String type) {
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL :
                playRingtoneSound(type);
                break;
            case AudioManager.RINGER_MODE_VIBRATE :
                if (type.equals("dr_ring_arlam_2")) {
                    playRingtoneSound(type);
                } else {
                    startVibration(type);
                }
                break;
            case AudioManager.RINGER_MODE_SILENT :
            default:
                if (type.equals("dr_ring_arlam_2")) {
                    playRingtoneSound(type);
                }
                break;
        }
    }

    public void stopCallService() {
        stopSelf();
    }

    /**
     * "dr_ring_4" plays through speakerphone on the ring stream. Any other name plays the
     * dr_ring_arlam_2 resource through the earpiece on the voice-call stream. The stream type is
     * set before prepare, as MediaPlayer requires, and the player loops until stopRingtone
     * releases it.
     */
    private void playRingtoneSound(String rawResName) {
        try {
            mediaPlayer = new MediaPlayer();
            int rawResId;
            if (rawResName.equals("dr_ring_4")) {
                audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                rawResId = R.raw.dr_ring_4;
            } else {
                audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                rawResId = R.raw.dr_ring_arlam_2;
            }

            AssetFileDescriptor afd = getResources().openRawResourceFd(rawResId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener( mp -> {
                startPlayerDelayed(mp);
            } );
        } catch (IOException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "playSoundMediaplayer ioException", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "playSoundMediaplayer exception", e);
        }
    }

    /**
     * Posting the start on the service handler with a 500 ms delay is what lets stopRingtone
     * cancel it before playback begins.
     */
    private void startPlayerDelayed(MediaPlayer mediaPlayer) {
        handler.postDelayed(
                mediaPlayer::start,
                500
        );
    }

    /**
     * Only "dr_ring_4" vibrates, and only on a device with a vibrator. The pattern alternates 300
     * ms off and 1000 ms on. Repeat index 0 loops it from the start until stopRingtone cancels it.
     */
    private void startVibration(String type) {
        try {
            if (type.equals("dr_ring_4")) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                boolean hasVibrator = vibrator.hasVibrator();
                if (hasVibrator) {
                    long[] pattern = { 300, 1000, 300, 1000, 300, 1000, 300, 1000 };
                    vibrator.vibrate(pattern, 0);
                }
            }
        } catch (NullPointerException e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "startVibrate NPE", e);
        } catch (Exception e) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "startVibrate", e);
        }
    }
}
