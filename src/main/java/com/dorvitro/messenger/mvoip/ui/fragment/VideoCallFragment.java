/*
 * Drives the video-call screen: it inflates the layout, binds every control, forwards button taps
 * to callListener, and hands the full-screen and picture-in-picture renderer views to the
 * VoipRepository singleton so video is drawn into them. The call logic then pushes state back
 * through the overridden callbacks. These switch the screen between waiting dots, connected
 * controls, peer video on or off, and a retry panel with an error message. Button state is read
 * back from VoipRepository rather than kept here. The actionPending and connected flags inherited
 * from BaseCallFragment gate the video, camera and hang-up taps.
 */
package com.dorvitro.messenger.mvoip.ui.fragment;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.renderer.SurfaceScreenRenderer;
import com.dorvitro.messenger.mvoip.ui.view.WaitingDotView;
import com.dorvitro.messenger.mvoip.util.StatusBarUtils;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

public class VideoCallFragment extends BaseCallFragment{

    private ImageView itemPictureView;
    private TextView nameText;
    private TextView timeText;
    private TextView guideText;
    private TextView receiverNameText;
    private TextView retryButton;
    private TextView phoneCallButton;
    private RelativeLayout receiverLayout;
    private RelativeLayout connectLayout;
    private LinearLayout retryLayout;
    private ImageView closeButton;
    private ImageView disconnectButton;
    private RelativeLayout buttonLayout;
    private WaitingDotView waitingDotView;
    /**
     * Shown or hidden only through setScreenVisibility; nothing else in this class touches it.
     */
    private View proximitySensorView;

    // Connect UI 메뉴
    private ImageView videoButton;
    private ImageView cameraButton;

    /**
     * Both renderers are also registered with VoipRepository in bindViews, so the repository keeps
     * references to these views.
     */
    private SurfaceScreenRenderer fullScreenRenderer;
    private SurfaceScreenRenderer pipeScreenRenderer;
    /**
     * Starts at 1 so camera switching counts as unavailable until onCreateView reads the real
     * count; only a value above 1 enables switching.
     */
    private int cameraCount = 1;

    public static BaseCallFragment newInstance() {
        return new VideoCallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.init();
        View view = inflater.inflate(R.layout.fragment_video_call, container, false);
        // Read before bindViews, because bindViews uses this count to decide whether the camera
        // button gets a click listener or a disabled icon. initData then needs the bound views, so
        // these three steps must stay in this order.
        cameraCount = Camera.getNumberOfCameras();
        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View v) {
        nameText = v.findViewById(R.id.nameTextView);
        timeText = v.findViewById(R.id.timeTextView);
        itemPictureView = v.findViewById(R.id.itemPicture);
        guideText = v.findViewById(R.id.guideTextView);
        receiverNameText = v.findViewById(R.id.receiverNameTextView);
        receiverLayout = v.findViewById(R.id.receiverLayout);
        connectLayout = v.findViewById(R.id.connectLayout);
        waitingDotView = v.findViewById(R.id.waitingDotView);
        proximitySensorView = v.findViewById(R.id.aproxmit_sensor_view);
        buttonLayout = v.findViewById(R.id.buttonLayout);
        retryLayout = v.findViewById(R.id.retryLayout);
        retryButton = v.findViewById(R.id.retryButton);
        // Redial and phone-call taps are not gated by actionPending or connected, so they work in
        // any call state.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callListener != null){
                    callListener.onRedial();
                }
            }
        });
        phoneCallButton = v.findViewById(R.id.phoneCallButton);
        phoneCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a regular phone call through the listener and then ends this call, in
                // that order.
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
                if(callListener != null) {
                    callListener.minimizeAndFinish();
                }
            }
        });
        videoButton = v.findViewById(R.id.videoButton);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a connected call. actionPending is set before the toggle and
                // nothing in this class clears it, so further video, camera and hang-up taps are
                // ignored until it is cleared.
                if(callListener != null && connected) {
                    if(!actionPending){
                        actionPending = true;
                        callListener.setToggleVideoEnable();
                    }
                }
            }
        });
        disconnectButton = v.findViewById(R.id.disconnectButton);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike video and camera, hang-up also works before connection: the reason sent
                // is "close" once connected and "dismiss" otherwise. The duration event is logged
                // only when connectTime is positive and a connection model exists, because the
                // model's stream id is the event parameter.
                if(callListener != null) {
                    if(actionPending){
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
        cameraButton = v.findViewById(R.id.cameraButton);
        // With one camera, or none, the button gets no listener and shows the greyed icon, so taps
        // do nothing.
        if(cameraCount > 1) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callListener != null && connected) {
                        if(actionPending) {
                            return;
                        }
                        actionPending = true;
                        callListener.onSwitchCamera();
                    }
                }
            });
        } else {
            cameraButton.setImageResource(R.drawable.ic_voip_video_change_w_n_o);
        }

        // Below KitKat both the close button and the name text get a 16 dp top margin; newer
        // versions keep the layout's margins.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            applyTopMargin();
        }

        fullScreenRenderer = v.findViewById(R.id.fullscreen_video_view);
        pipeScreenRenderer = v.findViewById(R.id.pip_video_view);

        // From here on, the repository holds these view references and uses them to draw video.
        VoipRepository.instance.setFullScreenRenderer(fullScreenRenderer);
        VoipRepository.instance.setPipeScreenRenderer(pipeScreenRenderer);

    }

    /**
     * Runs only when the repository has a connection model; otherwise the screen stays as
     * inflated.
     */
    public void initData() {
        if (VoipRepository.instance.hasConnectionModel()) {
            try {
                // A CONNECTING status is treated as connected: the dots stop and the base
                // onCallConnected runs at once, while any other status starts the waiting dots.
                // Toggle states are then copied from the repository, so a newly created fragment
                // matches the live call.
                if(VoipRepository.instance.getConnectStatus() == VoipRepository.CONNECT_STATUS.CONNECTING) {
                    waitingDotView.release();
                    onCallConnected();
                } else {
                    waitingDotView.init();
                }
                videoButton.setSelected(VoipRepository.instance.isVideoEnable());
                cameraButton.setSelected(VoipRepository.instance.isFrontFaceingCamera());
                showConnectionInfo();
            } catch (NullPointerException e) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "initData", e);
            }
        }

    }

    private void applyTopMargin() {
        if (closeButton != null) {
            // The casts assume the layout params are MarginLayoutParams; any other type throws a
            // ClassCastException.
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            mp.setMargins(0, MediaUtil.dpToPx(16.0f), 0, 0);
            closeButton.setLayoutParams(mp);

            mp = (ViewGroup.MarginLayoutParams) nameText.getLayoutParams();
            mp.setMargins(0, MediaUtil.dpToPx(16.0f), 0, 0);
            nameText.setLayoutParams(mp);
        }
    }

    /**
     * The name goes to both the header text and the receiver text. The single nameText check
     * covers both, since bindViews binds them together.
     */
    private void setPeerName(String userName, String userId) {
        if (nameText != null) {
            nameText.setText(userName);
            receiverNameText.setText(userName);
        }
    }

    /**
     * Switches from waiting to in-call controls: it stops the dots, shows the connect layout,
     * swaps to active icons and makes the status bar transparent. The camera icon changes only
     * when switching is possible; otherwise it keeps the greyed icon set in bindViews.
     */
    @Override
    public void showConnectedUi() {
        waitingDotView.release();
        connectLayout.setVisibility(View.VISIBLE);
        closeButton.setImageResource(R.drawable.ic_volp_clos_w);
        videoButton.setImageResource(R.drawable.selector_button_video);
        videoButton.setSelected(VoipRepository.instance.isVideoEnable());
        if(cameraCount > 1) {
            cameraButton.setImageResource(R.drawable.ic_voip_video_change_w_n);
        }
        setStatusBarTransparent();
    }

    @Override
    public void setScreenVisibility(int visibility) {
        if (proximitySensorView != null) {
            proximitySensorView.setVisibility(visibility);
        }
    }

    /**
     * The elapsed time is written to both the time text and the guide text.
     */
    @Override
    public void updateTimer(String time) {
        if (timeText != null) {
            timeText.setText(time);
        }
        if(guideText != null) {
            guideText.setText(time);
        }
    }

    /**
     * Resets to the waiting state for a new attempt: it hides the retry panel, restarts the dots
     * and clears the guide text.
     */
    @Override
    public void onCallStateChanged() {
        retryLayout.setVisibility(View.GONE);
        waitingDotView.init();
        guideText.setText("");
    }

    /**
     * Reads the video state from the repository after the toggle and uses it for both the on or
     * off analytics event and the button's selected state. When video is off, the
     * picture-in-picture image is cleared so it does not keep showing the last frame.
     */
    @Override
    public void onVideoEnabled() {
        if(videoButton != null) {
            AnalyticsHolder.logEvent(VoipRepository.instance.isVideoEnable() ? EventClick.ClickVoipCameraOn : EventClick.ClickVoipCameraOff);
            videoButton.setSelected(VoipRepository.instance.isVideoEnable());
        }
        if(!VoipRepository.instance.isVideoEnable() && pipeScreenRenderer != null) {
            pipeScreenRenderer.clearImage();
        }
    }

    /**
     * The full-screen renderer is visible only while peer video is on. Then the video button gets
     * the selector icon with the repository state and the status bar turns transparent; otherwise
     * the button shows the plain icon. The camera icon follows the same rule, but only when there
     * is more than one camera.
     */
    @Override
    public void setPeerVideo(boolean isEnabled) {
        if (fullScreenRenderer != null) {
            fullScreenRenderer.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }
        if(isEnabled) {
            videoButton.setImageResource(R.drawable.selector_button_video);
            videoButton.setSelected(VoipRepository.instance.isVideoEnable());
            setStatusBarTransparent();
        } else {
            videoButton.setImageResource(R.drawable.ic_voip_video_n);
        }
        if(cameraCount > 1) {
            if(isEnabled) {
                cameraButton.setImageResource(R.drawable.ic_voip_video_change_w_n);
            } else {
                cameraButton.setImageResource(R.drawable.ic_voip_change_n);
            }
        }
    }

    /**
     * Stops the dots, shows the retry panel and picks a message by code. -800001, -800002 and
     * -800005 each map to their own string, while 400, -9844588 and any other value get the
     * generic failure string. For example, err = -800002 selects chat_message_busy_voip.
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
            } else if (err == -9844588) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            } else if (err == -800005) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.alert_call_not_available));
            } else {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            }
        }
    }

    @Override
    public void onSwitchCamera() {

    }

    @Override
    public void showPeerInfo(String name, String accountId, String profileUrl, String profileId) {
        setPeerName(name, accountId);
        loadProfileImage(profileUrl, profileId, itemPictureView);
    }


    @Override
    public void onConnectionStatus(String status) {
        // do nothing!
    }

    /**
     * Does nothing once the fragment is detached from its activity. From Lollipop the status bar
     * color is set to transparent_status, and from Marshmallow the light-status-bar style is
     * cleared on the decor view.
     */
    private void setStatusBarTransparent() {
        Activity activity = getActivity();
        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(activity, com.dorvitro.messenger.mvoip.R.color.transparent_status);
        }

        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && window != null) {
            StatusBarUtils.clearLightStatusBar(window.getDecorView());
        }


    }
}
