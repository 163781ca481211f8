package com.dorvitro.messenger.mvoip.service.media;

import android.content.Context;
import android.media.AudioManager;

import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Audio route of a call. While started, the device is in communication mode with audio focus for
 * the call, and the route is the earpiece or the speaker phone (with a wired headset plugged in,
 * the headset instead of the earpiece). stop() gives back the mode, speaker and microphone state
 * found at start().
 */
public class AppRTCAudioManager {

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    /** Selected device and the devices that can be selected, after every change. */
    public interface AudioDeviceListener {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private AudioDeviceListener audioDeviceListener;
    private boolean running;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;

    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            focusChange -> BaseLog.d(VoipRepository.instance.getLogKey() + "onAudioFocusChange: " + focusChange);

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioDeviceListener listener) {
        if (running) {
            BaseLog.w(VoipRepository.instance.getLogKey() + "AudioManager is already active");
            return;
        }
        running = true;
        audioDeviceListener = listener;

        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        int result = audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "Audio focus request failed");
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        selectedAudioDevice = AudioDevice.NONE;
        audioDeviceListener = null;
    }

    /**
     * Routes the call to the speaker phone or the earpiece; a wired headset takes the earpiece's
     * place. Other devices are not selectable and are ignored.
     */
    public void setAudioDevice(AudioDevice device) {
        if (device != AudioDevice.SPEAKER_PHONE && device != AudioDevice.EARPIECE) {
            BaseLog.w(VoipRepository.instance.getLogKey() + "Invalid audio device selection: " + device);
            return;
        }
        if (device == AudioDevice.EARPIECE && hasWiredHeadset()) {
            device = AudioDevice.WIRED_HEADSET;
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (audioDeviceListener != null) {
            audioDeviceListener.onAudioDeviceChanged(selectedAudioDevice, availableAudioDevices());
        }
    }

    public void setMicrophoneMute(boolean on) {
        audioManager.setMicrophoneMute(on);
    }

    public int getRingerMode() {
        return audioManager.getRingerMode();
    }

    private Set<AudioDevice> availableAudioDevices() {
        Set<AudioDevice> devices = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        devices.add(hasWiredHeadset() ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE);
        return Collections.unmodifiableSet(devices);
    }

    @SuppressWarnings("deprecation")
    private boolean hasWiredHeadset() {
        return audioManager.isWiredHeadsetOn();
    }
}
