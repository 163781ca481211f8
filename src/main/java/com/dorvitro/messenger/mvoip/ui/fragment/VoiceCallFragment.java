/*
 * Drives the voice-call screen: it inflates the layout, binds the controls, forwards mic, speaker,
 * redial and hang-up taps to callListener, and applies state that the call logic pushes back
 * through the overridden callbacks. Mic and speaker buttons show disabled icons while waiting and
 * selector icons once connected; after each toggle their selected state is read from
 * VoipRepository. The close button finishes at once when the call is disconnecting or idle.
 * Otherwise it first makes sure the app may draw overlays: on API 23+ without that permission, a
 * dialog leads to the system settings, and returning from there with request code 1233 minimizes
 * the call.
 */
package com.dorvitro.messenger.mvoip.ui.fragment;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.ui.view.WaitingDotView;
import com.dorvitro.messenger.util.common.MediaUtil;

public class VoiceCallFragment extends BaseCallFragment implements SensorEventListener {

    private ImageView itemPictureView;
    private TextView nameText;
    private TextView guideText;
    private TextView retryButton;
    private TextView phoneCallButton;
    private LinearLayout retryLayout;
    private ImageView closeButton;
    private ImageView disconnectButton;
    private WaitingDotView waitingDotView;
    private View proximitySensorView;

    // Connect UI 메뉴
    private ImageView micButton;
    /**
     * bindViews starts the mic selected and the speaker unselected, matching mic on and
     * loudspeaker off until initData or a toggle reads the repository.
     */
    private ImageView speakerButton;

    public static VoiceCallFragment newInstance() {
        return new VoiceCallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init();
        View view = inflater.inflate(R.layout.fragment_voice_call, container, false);
        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View v) {
        itemPictureView = v.findViewById(R.id.itemPicture);
        nameText = v.findViewById(R.id.nameTextView);
        guideText = v.findViewById(R.id.guideTextView);
        waitingDotView = v.findViewById(R.id.waitingDotView);
        proximitySensorView = v.findViewById(R.id.aproxmit_sensor_view);
        retryLayout = v.findViewById(R.id.retryLayout);
        retryButton = v.findViewById(R.id.retryButton);
        // Redial and phone-call taps ignore actionPending and connected, so they work in any call
        // state.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callListener != null) {
                    callListener.onRedial();
                }
            }
        });
        phoneCallButton = v.findViewById(R.id.phoneCallButton);
        phoneCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a regular phone call, then ends this one.
                if(callListener != null) {
                    callListener.onMakePhoneCall();
                    callListener.finishCall();
                }
            }
        });

        // connecting button
        closeButton = v.findViewById(R.id.closeImageView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the call is disconnecting or idle, this calls the listener's finishCall
                // directly, not the private finishCall below, which minimizes instead. In any
                // other state the overlay check decides whether to minimize now or ask first.
                if (VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.DISCONNECTING
                    || VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.NONE ) {
                    callListener.finishCall();
                } else {
                    checkOverlayPermission();
                }
            }
        });
        micButton = v.findViewById(R.id.micButton);
        micButton.setSelected(true);
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mic and speaker taps act only when connected and set actionPending, which
                // nothing in this class clears, so later taps are ignored until it is cleared. The
                // click does not change the button itself; setToggleMic and setToggleSpeaker read
                // the result from the repository.
                if(callListener != null && connected) {
                    if(actionPending){
                        return;
                    }
                    actionPending = true;
                    callListener.setToggleMic();
                }
            }
        });
        speakerButton = v.findViewById(R.id.speakerButton);
        speakerButton.setSelected(false);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callListener != null && connected) {
                    if(actionPending) {

                        return;
                    }
                    actionPending = true;
                    callListener.onLoudspeakerOn();
                }
            }
        });

        disconnectButton = v.findViewById(R.id.disconnectButton);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hang-up is allowed before connection, sending "dismiss" then and "close" once
                // connected. The duration event needs a positive connectTime and a connection
                // model, whose stream id is the event parameter.
                if(callListener != null) {
                    if(actionPending) {
                        return;
                    }
                    actionPending = true;
                    callListener.onHangup(connected ? "close" : "dismiss");
                    AnalyticsHolder.logEvent(EventClick.ClickVoipCallEnd);
                    if(connectTime > 0 && VoipRepository.instance.hasConnectionModel()){
                        AnalyticsHolder.logEventWithParamAndDuration(EventChat.ChatCall, VoipRepository.instance.getConnectionModel().getStreamId(), connectTime);
                    }
                }
            }
        });
        // Below KitKat only the close button gets the extra 16 dp top margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            applyTopMargin();
        }
    }

    /**
     * Nothing changes without a connection model. CONNECTING is treated as connected: the dots
     * stop, the base onCallConnected runs, and the buttons get selector icons with their states
     * from the repository. Both waiting statuses start the dots and show disabled icons. Any other
     * status leaves the buttons as bindViews set them, and showConnectionInfo still runs.
     */
    private void initData() {
        if (VoipRepository.instance.hasConnectionModel()) {
            if(VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.CONNECTING) {
                waitingDotView.release();
                onCallConnected();
                micButton.setImageResource(R.drawable.selector_button_mic);
                speakerButton.setImageResource(R.drawable.selector_button_speaker);

                speakerButton.setSelected(VoipRepository.instance.isLoudSpeakerEnabled());
                micButton.setSelected(VoipRepository.instance.isMicEnable());
            } else if (VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.SENDER_WAITING) {
                waitingDotView.init();
                micButton.setImageResource(R.drawable.ic_voip_mute_disable);
                speakerButton.setImageResource(R.drawable.ic_voip_speaker_disable);
            } else if (VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.RECEIVER_WAITING) {
                waitingDotView.init();
                micButton.setImageResource(R.drawable.ic_voip_mute_disable);
                speakerButton.setImageResource(R.drawable.ic_voip_speaker_disable);
            }

            showConnectionInfo();
        }

    }

    private void setPeerName(String userName, String userId) {
        if (nameText != null) {
            nameText.setText(userName);
        }
    }

    /**
     * Every view is null-checked, so this does nothing harmful before bindViews has run. It clears
     * the guide text and moves the buttons to their active icons.
     */
    @Override
    public void showConnectedUi() {
        if (guideText != null) {
            guideText.setText("");
        }
        if (waitingDotView != null) {
            waitingDotView.release();
        }
        if (micButton != null) {
            micButton.setImageResource(R.drawable.selector_button_mic);
        }
        if (speakerButton != null) {
            speakerButton.setImageResource(R.drawable.selector_button_speaker);
        }
    }

    @Override
    public void setScreenVisibility(int visibility) {
        if (proximitySensorView != null) {
            proximitySensorView.setVisibility(visibility);
        }
    }

    /**
     * On this screen the guide text doubles as the call timer.
     */
    @Override
    public void updateTimer(String time) {
        if (guideText != null) {
            guideText.setText(time);
        }
    }

    /**
     * Stops the dots, shows the retry panel and picks a message by code. -800001, -800002, -800005
     * and -800006 each map to their own string, while 400, -345375829, -9844588 and any other
     * value fall back to the generic failure string. For example, err = -800006 shows
     * alert_call_disabled.
     */
    @Override
    public void showError(int err) {
        if(waitingDotView != null) {
            waitingDotView.release();
        }
        if(retryLayout != null) {
            retryLayout.setVisibility(View.VISIBLE);
        }
        if(guideText != null) {
            if (err == 400) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            } else if (err == -800001) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_invalid_version_voip));
            } else if (err == -800002) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_busy_voip));
            } else if (err == -345375829) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            } else if (err == -9844588) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            } else if (err == -800005) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.alert_call_not_available));
            } else if (err == -800006) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.alert_call_disabled));
            } else {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            }
        }
     }

    @Override
    public void showPeerInfo(String name, String accountId, String profileUrl, String profileId) {
        setPeerName(name, accountId);
        loadProfileImage(profileUrl, profileId, itemPictureView);
    }

    /**
     * Returns early when detached, because getString throws without an attached context. Otherwise
     * it resets to the calling state: retry panel hidden, dots running, the calling message shown
     * and disabled icons.
     */
    @Override
    public void onCallStateChanged() {
        if (getActivity() == null) {
            return;
        }
        retryLayout.setVisibility(View.GONE);
        waitingDotView.init();
        guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_calling_voip));
        micButton.setImageResource(R.drawable.ic_voip_mute_disable);
        speakerButton.setImageResource(R.drawable.ic_voip_speaker_disable);
    }

    @Override
    public void onConnectionStatus(String status) {
        // do nothing!
    }

    /**
     * The analytics event and the selected state both follow isMicEnable after the toggle, so the
     * button is selected while the mic is on.
     */
    @Override
    public void setToggleMic() {
        if (micButton != null) {
            AnalyticsHolder.logEvent(VoipRepository.instance.isMicEnable() ? EventClick.ClickVoipSoundOn : EventClick.ClickVoipSoundOff);
            micButton.setSelected(VoipRepository.instance.isMicEnable());
        }
    }

    /**
     * Uses the same pattern for the loudspeaker, based on isLoudSpeakerEnabled.
     */
    @Override
    public void setToggleSpeaker() {
        if (speakerButton != null) {
            AnalyticsHolder.logEvent(VoipRepository.instance.isLoudSpeakerEnabled() ? EventClick.ClickVoipSpearkerOn : EventClick.ClickVoipSpearkerOff);
            speakerButton.setSelected(VoipRepository.instance.isLoudSpeakerEnabled());
        }
    }

    /**
     * The result code is not checked, so returning from the overlay settings minimizes the call
     * whether or not the permission was granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the overlay permission settings screen
        if (requestCode == 1233) {
            finishCall();
        }
    }

    private void applyTopMargin() {
        if (closeButton != null) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            mp.setMargins(0, MediaUtil.dpToPx(16.0f), 0, 0);
            closeButton.setLayoutParams(mp);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of its two buttons must be
     * chosen: agree opens the overlay settings, and disagree minimizes at once.
     */
    private void showOverlayPermissionDialog() {
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(getActivity(), null,
            getString(com.dorvitro.messenger.mvoip.R.string.permission_relation_message_overlay),
            com.dorvitro.messenger.mvoip.R.string.permission_agree, com.dorvitro.messenger.mvoip.R.string.permission_not_agree);
        dialog.setCancelable(false);
        dialog.setConfirmListener(() -> openOverlaySettings())
            .setCancelListener(() -> finishCall())
            .show();
    }

    /**
     * Below API 23 there is no runtime overlay check, so the call is minimized directly. From 23
     * on, it minimizes only if canDrawOverlays already holds; otherwise it asks.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                showOverlayPermissionDialog();
            } else {
                finishCall();
            }
        } else {
            finishCall();
        }
    }

    private void openOverlaySettings() {
        // The package URI opens this app's own entry in the overlay settings, and 1233 must match
        // the check in onActivityResult. getActivity must be non-null here.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, 1233);
    }

    /**
     * Minimizes rather than ends the call, and does nothing without a listener.
     */
    private void finishCall() {
        if (callListener != null) {
            callListener.minimizeAndFinish();
        }
    }

}
