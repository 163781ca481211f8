package com.dorvitro.messenger.mvoip.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;

/**
 * Incoming-call screen. It has no timer or proximity cover, so those overrides stay empty.
 */
public class ReceiveCallFragment extends BaseCallFragment {

    private ImageView profileImage;
    private TextView departmentText;
    private TextView nameText;

    private TextView guideText;

    private TextView ignoreText;
    private ImageView receiveButton;
    private ImageView disconnectButton;

    public static ReceiveCallFragment newInstance() {
        return new ReceiveCallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() runs on every view creation to register the receiver and sensor. onDestroyView
        // undoes both.
        super.init();
        View view = inflater.inflate(R.layout.fragment_receive_call, container, false);
        bindViews(view);
        initCallInfo();
        return view;
    }

    @Override
    public void setScreenVisibility(int screenVisibility) {

    }

    @Override
    public void updateTimer(String text) {

    }

    @Override
    public void onCallStateChanged() {

    }

    @Override
    public void onConnectionStatus(String status) {

    }

    @Override
    public void showConnectedUi() {

    }

    @Override
    public void showPeerInfo(String name, String department, String profileUrl, String email) {
        // The department label shows whatever second argument arrives. showConnectionInfo passes
        // the nickname.
        setNameAndDepartment(name, department);
        loadProfileImage(profileUrl, email, profileImage);
    }

    @Override
    public void showError(int error) {
        // The close is scheduled before the text check, so the screen still closes when guideText
        // is null. Code 400 and unknown codes share the failure message.
        super.scheduleTimeout();
        if (this.guideText != null) {
            if (error == 400) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            } else if (error == -800001) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_invalid_version_voip));
            } else if (error == -800002) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_busy_voip));
            } else if (error == -800005) {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_under_call_voip));
            } else {
                guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_message_fail_voip));
            }
        }
    }

    private void bindViews(View view) {
        profileImage = view.findViewById(R.id.itemPicture);
        nameText = view.findViewById(R.id.nameTextView);
        departmentText = view.findViewById(R.id.departmentTextView);
        guideText = view.findViewById(R.id.guideTextView);
        ignoreText = view.findViewById(R.id.ignoreTextView);
        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button checks the flag and sets it before calling the listener, so a double
                // tap sends one request. Only a RETURN_* broadcast clears the flag again.
                if (callListener != null && !actionPending) {
                    actionPending = true;
                    AnalyticsHolder.logEvent(EventClick.ClickVoipIgnore);
                    callListener.onSwitchBackground();
                }
            }
        });
        receiveButton = view.findViewById(R.id.receiveButton);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callListener != null && !actionPending) {
                    actionPending = true;
                    AnalyticsHolder.logEvent(EventClick.ClickVoipAccept);
                    // Any call type other than VOICE_CALL is answered as video.
                    if (VoipRepository.instance.getCallType() == VoipRepository.CALL_TYPE.VOICE_CALL) {
                        callListener.onReceiveVoiceCall();
                    } else {
                        callListener.onReceiveVideoCall();
                    }
                }
            }
        });
        disconnectButton = view.findViewById(R.id.disconnectButton);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callListener != null && !actionPending) {
                    actionPending = true;
                    AnalyticsHolder.logEvent(EventClick.ClickVoipDecline);
                    callListener.onHangup("decline");
                }
            }
        });
        AnalyticsHolder.logScreenWithParam(Screen.VOIPWaiting, VoipRepository.instance.getConnectionModel().getStreamId());
    }

    private void initCallInfo() {
        if (VoipRepository.instance.hasConnectionModel()) {
            // The request text is set only when a model exists and the status is not CONNECTING.
            // Otherwise guideText keeps its layout text.
            if (VoipRepository.instance.getConnectStatus() != VoipRepository.CONNECT_STATUS.CONNECTING) {
                if (VoipRepository.instance.getCallType() == VoipRepository.CALL_TYPE.VOICE_CALL) {
                    guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_viewholder_request_voip_voice));
                } else {
                    guideText.setText(getString(com.dorvitro.messenger.mvoip.R.string.chat_viewholder_request_voip_video));
                }
            }
        }
        showConnectionInfo();
    }

    private void setNameAndDepartment(String name, String department) {
        if (nameText != null) {
            nameText.setText(name);
        }

        if (departmentText != null) {
            departmentText.setText(department);
        }
    }


}
