/*
 * Base call-screen fragment that turns local call-event broadcasts, proximity-sensor readings and
 * a one-second clock into calls on abstract UI hooks that subclasses implement. The parent
 * activity calls init() after attach; it registers the broadcast receiver, registers the sensor
 * again and resets the call flags. Each broadcast action updates actionPending and dispatches to a
 * hook, and onCallConnected starts the elapsed-time loop from the repository's connect time.
 * Sensor readings reach setScreenVisibility through ProximityHandler messages. Teardown in
 * onDestroyView and onDetach unregisters the receiver and sensor and cancels pending timer
 * callbacks.
 */
package com.dorvitro.messenger.mvoip.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvitro.messenger.mvoip.R;
import com.dorvitro.messenger.mvoip.data.VoipConnectionModel;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.mvoip.ui.CallContract;
import com.dorvitro.messenger.mvoip.util.StatusBarUtils;
import com.dorvitro.messenger.util.common.TimeUtil;
import com.dorvitro.messenger.util.image.AvatarLoader;

public abstract class BaseCallFragment extends Fragment implements SensorEventListener {
    protected Activity activity;
    /**
     * Set to the attached activity by a cast in onAttach, so the host activity must implement
     * CallContract.CallView or attaching throws ClassCastException.
     */
    protected CallContract.CallView callListener;
    private CallEventReceiver receiver;
    protected ProximityHandler proximityHandler;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    protected CallTimeoutHandler timeoutHandler;

    /**
     * Gates the timer text: the timer loop keeps running but updates the display only while this
     * is true.
     */
    protected boolean connected = false;

    // UI 버튼 중복 클릭여부
    protected boolean actionPending = false;

    // 타이머 표시 관련
    protected Handler timerHandler;
    protected Runnable timerRunnable;
    /**
     * Epoch milliseconds taken from the repository when the call connects; 0 until then.
     */
    protected long connectTime = 0;

    // 상위에서 호출하여 초기화
    public void init() {
        VoipRepository.instance.setBehaviorStatus(VoipRepository.BEHAVIOR_STATUS.FOREGROUND);
        registerCallEventReceiver();
        initSensor();

        actionPending = false;
        connectTime = 0;
        connected = false;
        // A fresh handler per init; scheduleTimeout before init would dereference a null handler.
        this.timeoutHandler = new CallTimeoutHandler();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroyView() {
        // onDestroyView and onDetach run the same cleanup; the receiver is nulled after
        // unregistering, so the second pass skips it, but releaseSensor posts another "released"
        // message each time.
        releaseSensor();
        unregisterCallEventReceiver();
        if (timerHandler != null) {
            // Drops the pending timer runnable, which is the only thing that stops its
            // self-reposting loop.
            timerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        releaseSensor();
        unregisterCallEventReceiver();
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.callListener = (CallContract.CallView) activity;

        // initSensor uses the activity field, so that field must be assigned first.
        this.initSensor();
        this.applyStatusBarStyle(this.activity);
    }

    public void onCallConnected() {
        this.connected = true;
        startTimer();
        showConnectedUi();
    }

    public void applyStatusBarStyle(Activity activity) {
        // Light status-bar styling is applied only on API 23 and above; older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setLightStatusBar(activity.getWindow().getDecorView());
            StatusBarUtils.setStatusBarColor(activity, R.color.n_0);
        }
    }

    public void showConnectionInfo() {
        // Does nothing when the repository holds no connection model. The nickname is passed in
        // the department position of showPeerInfo.
        if (VoipRepository.instance.hasConnectionModel()) {
            VoipConnectionModel model = VoipRepository.instance.getConnectionModel();
            String profileUrl = model.getProfileUrl();
            String email = model.getEmailAddress();
            showPeerInfo(model.getMemberName(), model.getNickname(), profileUrl, email);
        }
    }

    public void onCallEnded(int errorCode) {
        if (getActivity() != null) {
            // Leaves actionPending true so further button presses are refused while the activity
            // finishes the call; when detached nothing happens.
            this.actionPending = true;
            ((CallActivity)getActivity()).finishCall();
        }
    }

    public void onCallRejected(int errorCode) {
        // A rejection only shows the error and leaves the screen open, unlike onCallEnded.
        showError(errorCode);
    }

    public abstract void onCallStateChanged();

    public abstract void onConnectionStatus(String status);

    public void scheduleTimeout() {
        // Sends message 0 after 2000 ms; CallTimeoutHandler ignores the message value, so when it
        // fires it finishes the call if the fragment is still attached.
        timeoutHandler.sendEmptyMessageDelayed(0, 2000);

    }

    public abstract void setScreenVisibility(int screenVisibility);

    public abstract void updateTimer(String text);

    public abstract void showConnectedUi();

    public abstract void showPeerInfo(String name, String department, String profileUrl, String email);

    public void onSwitchCamera() {

    }

    public void setToggleMic() {

    }

    public void setToggleSpeaker() {

    }

    public void onVideoEnabled() {

    }

    public void setPeerVideo(boolean boolOn) {

    }

    public void onSignalError(int errorCode, String errorMessage) {
        showError(errorCode);
    }

    public void onPeerConnectionError(String errorMessage) {
        // These error paths carry no numeric code, so 0 is passed to showError.
        showError(0);
    }

    public void onInternalError(int errorType, String errorMessage) {
        showError(0);
    }

    public void onWebsocketError(String errorType, String errorMessage) {
        showError(0);
    }

    private void startTimer() {
        // Elapsed time counts from the repository's connect moment, not from when this fragment
        // heard about it.
        connectTime = VoipRepository.instance.getConnectTime();
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposting happens first, so the loop continues every second even while connected
                // is false.
                timerHandler.postDelayed(timerRunnable, 1000);
                if (connected) {
                    // Example: if connectTime is 65000 ms before now, formatDuration receives
                    // 65000.
                    String text = TimeUtil.formatDuration((System.currentTimeMillis() - connectTime));
                    updateTimer(text);
                }
            }
        };

        timerHandler.post(timerRunnable);
    }

    private void initSensor() {
        // Requires activity to be set; called both from onAttach and again from init, replacing
        // the handler each time.
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        proximityHandler = new ProximityHandler();
    }

    private void releaseSensor() {
        // getDefaultSensor returns null on devices without a proximity sensor, so unregistering is
        // skipped then.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
        if (proximityHandler != null) {
            proximityHandler.removeCallbacksAndMessages(null);
            // Clears queued proximity messages, then posts "released" so the screen ends in the
            // GONE state after teardown.
            proximityHandler.sendEmptyMessageDelayed(2, 0);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // values[0] is the distance in centimetres. Below 1 counts as near and sends message 1
        // (VISIBLE); anything else sends message 0 (GONE). Each reading queues its own message 100
        // ms later.
        if (distance < 1) {
            proximityHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            proximityHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    public void loadProfileImage(String profileUrl, String email, ImageView imageView) {
        AvatarLoader.loadProfileImage(activity, imageView, profileUrl, email, 140);
    }

    private class CallEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Most result actions clear actionPending so the UI accepts the next button press.
            if ("RETURN_CALL_CONNECTED".equals(action)) {
                actionPending = false;
                onCallConnected();
            } else if ("RETURN_CONNECTION_STATUS".equals(action)) {
                actionPending = false;
                onConnectionStatus(null);
            } else if (action.equals("RETURN_TOGGLE_MUTE")) {
                actionPending = false;
                setToggleMic();
            } else if (action.equals("RETURN_LAOUDSPEAKER_ON")) {
                actionPending = false;
                setToggleSpeaker();
            } else if (action.equals("RETURN_SWITCH_CAMERA")) {
                actionPending = false;
                onSwitchCamera();
            } else if (action.equals("RETURN_VIDEO_ENABLE")) {
                actionPending = false;
                onVideoEnabled();
            } else if (action.equals("RETURN_PEER_VIDEO_ENABLE")) {
                // A missing DATA_CODE defaults to 1, so peer video is treated as on.
                boolean enabled = intent.getIntExtra("DATA_CODE", 1) == 1 ? true : false;
                setPeerVideo(enabled);
            } else if ("RETURN_CALL_END".equals(action)) {
                int errorCode = intent.getIntExtra("DATA_CODE", 0);
                // Code 400 is handled as a rejection: the screen stays, buttons are re-enabled and
                // the error is shown. Any other code ends the call and keeps actionPending set.
                if (errorCode == 400) {
                    actionPending = false;
                    onCallRejected(errorCode);
                } else {
                    actionPending = true;
                    onCallEnded(errorCode);
                }
            } else if ("PUSH_VOIP_DISCONNECT".equals(action)) {
                // A push disconnect always ends the call, with code 0 when no DATA_CODE is
                // present.
                actionPending = true;
                int errorCode = intent.getIntExtra("DATA_CODE", 0);
                onCallEnded(errorCode);
            } else if ("RETURN_SIGNAL_ERROR".equals(action)) {
                actionPending = false;
                String errorMessage = intent.getStringExtra("DATA_MESSAGE");
                int errorCode = intent.getIntExtra("DATA_CODE", 0);
                onSignalError(errorCode, errorMessage);
            } else if ("RETURN_PEER_CONN_ERROR".equals(action)) {
                actionPending = false;
                String errorMessage = intent.getStringExtra("DATA_MESSAGE");
                String errorCode = intent.getStringExtra("DATA_CODE");
                onPeerConnectionError(errorMessage);
            } else if ("RETURN_INTERNAL_ERROR".equals(action)) {
                actionPending = false;
                String errorMessage = intent.getStringExtra("DATA_MESSAGE");
                int errorCode = intent.getIntExtra("DATA_CODE", 0);
                onInternalError(errorCode, errorMessage);
            } else if ("RETURN_WEBSOCKET_ERROR".equals(action)) {
                actionPending = false;
                // The websocket error carries DATA_CODE as a string and passes it on as the error
                // type.
                String errorType = intent.getStringExtra("DATA_CODE");
                String errorMessage = intent.getStringExtra("DATA_MESSAGE");
                onWebsocketError(errorType, errorMessage);
            }
        }
    }

    public abstract void showError(int error);

    private void registerCallEventReceiver() {
        // The null check stops a second init from registering a duplicate receiver. getActivity()
        // must be non-null here, so this runs only while the fragment is attached.
        if (receiver == null) {
            receiver = new CallEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("PUSH_VOIP_DISCONNECT");
            filter.addAction("RETURN_CALL_END");
            filter.addAction("RETURN_CALL_CONNECTED");
            filter.addAction("RETURN_CONNECTION_STATUS");
            filter.addAction("RETURN_SWITCH_CAMERA");
            filter.addAction("RETURN_VIDEO_ENABLE");
            filter.addAction("RETURN_PEER_VIDEO_ENABLE");
            filter.addAction("RETURN_TOGGLE_MUTE");
            filter.addAction("RETURN_LAOUDSPEAKER_ON");
            filter.addAction("RETURN_SIGNAL_ERROR");
            filter.addAction("RETURN_PEER_CONN_ERROR");
            filter.addAction("RETURN_WEBSOCKET_ERROR");
            filter.addAction("RETURN_INTERNAL_ERROR");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    private void unregisterCallEventReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            // Nulling the receiver lets a later init register a new one.
            receiver = null;
        }
    }
    private class CallTimeoutHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Every message finishes the call when the fragment is attached, regardless of its
            // what value.
            if (getActivity() != null) {
                ((CallActivity)getActivity()).finishCall();
            }
        }
    }

    // 근접 센서 처리를 위한 핸들러
    public class ProximityHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Values 0 and 2 both hide the screen and 1 shows it; other values are ignored.
            if (msg.what == 0) { // far from the sensor
                setScreenVisibility(View.GONE);
            } else if (msg.what == 1) { // near the sensor
                setScreenVisibility(View.VISIBLE);
            } else if (msg.what == 2) { // sensor released
                setScreenVisibility(View.GONE);
            }
        }
    }
}
