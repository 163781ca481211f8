/*
 * Runs one call by linking a signaling client, a WebRTC peer connection client and the call view.
 * The view's callbacks build it up in steps: onCallConnecting caches the connection model, and
 * onCallConnected and onContextReady derive room and peer parameters from it. Then
 * onCallDisconnected creates the signaling client, onBackgroundEntered joins the room, and
 * onContextReleased opens a camera and starts the peer call. Many signaling and peer events are
 * posted to the Handler and pass SDP and ICE data between the two clients. Two polling tasks share
 * one java.util.Timer; onCallDenied stops both permanently, and showNotice tears the call down.
 */
package com.dorvitro.messenger.mvoip.service;

import android.content.Context;
import android.os.Handler;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.api.VoipApi;
import com.dorvitro.messenger.data.api.request.RequestVoipCancel;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.mvoip.data.VoipConnectionModel;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.peer.PeerConnectionClient;
import com.dorvitro.messenger.mvoip.service.rtc.listener.RtcEventListener;
import com.dorvitro.messenger.mvoip.service.rtc.params.ConnectionParams;
import com.dorvitro.messenger.mvoip.service.channel.DorvitroRTCClient;
import com.dorvitro.messenger.mvoip.service.channel.model.JoinedRoomInfo;
import com.dorvitro.messenger.mvoip.service.channel.model.RoomParams;
import com.dorvitro.messenger.mvoip.service.channel.event.SignalingClient;
import com.dorvitro.messenger.mvoip.service.channel.event.SignalingEvents;
import com.dorvitro.messenger.mvoip.service.renderer.ProxyRenderer;
import com.dorvitro.messenger.mvoip.service.renderer.ProxyVideoSink;
import com.dorvitro.messenger.mvoip.service.renderer.SurfaceScreenRenderer;
import com.dorvitro.messenger.util.common.AppInfoUtils;
import com.google.gson.JsonElement;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

/**
 * Serves as the view callback, the peer event listener, the signaling listener and the camera and
 * renderer event handler, so every layer reports back to this one object.
 */
public class VoipCallController implements CallCallbacks.CallViewCallback,
        RtcEventListener, SignalingEvents, CameraVideoCapturer.CameraEventsHandler,
        RendererCommon.RendererEvents {

    /**
     * Taken from DataComponent once; used for the fire-and-forget cancel and connect requests and
     * for the repeated check-calling polls.
     */
    private final VoipApi voipApi;
    /**
     * Set when the room is joined; its initiator flag later decides offer or answer and which SDP
     * is sent. It stays null until onConnectedToRoomInternal runs.
     */
    private JoinedRoomInfo roomSignalingInfo;
    /**
     * Created in onCallDisconnected and set back to null in showNotice; the callbacks test for
     * null so they do nothing once the call is torn down.
     */
    private SignalingClient signalingClient;
    /**
     * Created in onContextReady and closed and nulled in showNotice; video setup and every remote
     * SDP and ICE step depend on it being non-null.
     */
    private PeerConnectionClient peerConnectionClient;

    /**
     * Local video goes through this proxy so its on-screen target can be changed later without
     * rebuilding the peer connection.
     */
    private ProxyRenderer localRendererProxy;
    /**
     * Handed to createPeerConnection as the remote video sink; onMicStateChanged and showNotice
     * only change where it forwards frames.
     */
    private ProxyVideoSink remoteRendererProxy;
    private List<VideoRenderer.Callbacks> rendererCallbacks;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this controller, and every runOnUiThread call runs there.
     */
    private Handler handler;

    private CallCallbacks.CallServiceCallback callView;
    private VoipConnectionModel connectionModel;
    private ConnectionParams peerConnectionParams;
    private RoomParams roomParams;
    /**
     * Shared by both polling tasks. Once it is cancelled, later schedule calls throw
     * IllegalStateException, and scheduleEvery2Seconds catches that.
     */
    private final Timer timer = new Timer();

    public VoipCallController(CallCallbacks.CallServiceCallback callView) {
        this.roomSignalingInfo = null;
        this.signalingClient = null;
        this.peerConnectionClient = null;
        this.localRendererProxy = new ProxyRenderer();
        this.remoteRendererProxy = new ProxyVideoSink();
        this.rendererCallbacks = new ArrayList<>();
        this.voipApi = DataComponent.getVoipApi();

        this.callView = callView;
        this.handler = new Handler();

        // The local proxy is the only entry in the list that onContextReleased passes as local
        // renderers.
        this.rendererCallbacks.add(this.localRendererProxy);
    }

    /**
     * CallViewCallback
     */
    @Override
    public void onCallConnecting() {
        // Later steps read this model, and onCallConnected, onContextReady and the camera helpers
        // would fail on null, so this callback has to come first.
        connectionModel = VoipRepository.instance.getConnectionModel();
    }

    @Override
    public void onCallConnected() {
        try {
            // A null connection model surfaces here as a NullPointerException, which is turned
            // into the internal-error broadcast below.
            roomParams = new RoomParams(connectionModel, VoipRepository.instance.getCallType());

        } catch (NullPointerException e) {
            BaseLog.w(e.getMessage() +" / connectionModel : "+ connectionModel);
            callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -888999, "initRoomConnectionParam:" + e.getMessage());
        }
    }

    @Override
    public void onContextReady(Context applicationContext) {
        try {
            peerConnectionClient = new PeerConnectionClient();
            // The peer parameters come from the same cached model, with null as the second
            // argument; onLocalDescription later reads their maxBitrate.
            peerConnectionParams = new ConnectionParams(connectionModel, null);
            // Passes this controller as the listener, so peer events come back to the
            // PeerConnectionEvents methods below.
            peerConnectionClient.initialize(applicationContext, peerConnectionParams, this);

        } catch (NullPointerException e) {
            BaseLog.w(e.getMessage() +" / connectionModel : "+ connectionModel);
            callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -888999, "initRoomConnectionParam:" + e.getMessage());
        }
    }

    @Override
    public void onCallDisconnected() {
        // Creates the signaling client with this as its event listener but does not connect it;
        // onBackgroundEntered does that.
        signalingClient = new DorvitroRTCClient(this);
    }

    @Override
    public void onBackgroundEntered() {
        // Joining needs both the client from onCallDisconnected and the room parameters from
        // onCallConnected; if either is missing, the call does nothing.
        if (signalingClient != null && roomParams != null) {
            signalingClient.connectToRoom(roomParams);
        }
    }

    @Override
    public void onVideoStarted() {
        SurfaceScreenRenderer pipRenderer = VoipRepository.instance.getPipeScreenRenderer();
        SurfaceScreenRenderer fullRenderer = VoipRepository.instance.getFullScreenRenderer();

        // Both renderers need the peer client's EGL context, so this must run after
        // onContextReady. Otherwise it only logs.
        if (peerConnectionClient == null) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "initVideoRenderer - peerConnectionClient null");
            return;
        }
        if (pipRenderer != null) {
            // Only the pip renderer gets this controller as its RendererEvents, so first-frame and
            // resolution logs come from it alone; the overlay Z order keeps it drawn above the
            // full-screen surface.
            pipRenderer.init(peerConnectionClient.getEglBaseContext(), this);
            pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            pipRenderer.setZOrderMediaOverlay(true);
            pipRenderer.setEnableHardwareScaler(true /* enabled */);
        }
        if (fullRenderer != null) {
            fullRenderer.init(peerConnectionClient.getEglBaseContext(), null);
            fullRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            fullRenderer.setEnableHardwareScaler(true);
        }
    }

    @Override
    public void onVideoStopped() {
        // Like onVideoStarted, the chathead renderer needs the EGL context of an existing peer
        // client.
        if (peerConnectionClient == null) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "initChatheadRenderer - peerConnectionClient null");
            return;
        }
        SurfaceScreenRenderer miniRenderer = VoipRepository.instance.getChatheadRenderer();
        if (miniRenderer != null) {
            miniRenderer.init(peerConnectionClient.getEglBaseContext(), null);
            miniRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            miniRenderer.setEnableHardwareScaler(true);
        }
    }

    @Override
    public void onContextReleased(Context applicationContext) {
        if (peerConnectionClient != null) {
            // The capturer may be null (see createVideoCapturer); it is passed to
            // createPeerConnection as it is.
            VideoCapturer videoCapturer = createVideoCapturer(applicationContext);
            // The remote proxy and the list holding only the local proxy are wired in once here;
            // later routing changes just retarget the proxies.
            peerConnectionClient.createPeerConnection(remoteRendererProxy,
                            this.rendererCallbacks, videoCapturer);
            peerConnectionClient.startCall();
        }
    }


    @Override
    public void onMicStateChanged(boolean isStatusMirror) {
        SurfaceScreenRenderer pipRenderer = VoipRepository.instance.getPipeScreenRenderer();
        SurfaceScreenRenderer fullRenderer = VoipRepository.instance.getFullScreenRenderer();

        // Targets change only when both renderers exist. When isStatusMirror is true, remote goes
        // full-screen and local goes to pip; the local surface is mirrored and the remote one is not.
        if (pipRenderer != null && fullRenderer != null) {
            // With false the roles flip: remote frames go to pip, local frames fill the
            // full-screen surface, and that surface is the mirrored one.
            remoteRendererProxy.setTarget(isStatusMirror ? fullRenderer : pipRenderer);
            localRendererProxy.setTarget(isStatusMirror ? pipRenderer : fullRenderer);
            fullRenderer.setMirror(!isStatusMirror);
            pipRenderer.setMirror(isStatusMirror);
        }
    }

    @Override
    public void onCameraSwitched() {
        SurfaceScreenRenderer miniRenderer = VoipRepository.instance.getChatheadRenderer();

        if (miniRenderer != null) {
            // Only the local stream is moved to the chathead surface, mirrored; the remote proxy
            // keeps its current target.
            localRendererProxy.setTarget(miniRenderer);
            miniRenderer.setMirror(true);
        }
    }

    @Override
    public void onForegroundEntered() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "setSwitchCamera");
        if (peerConnectionClient != null) {
            // Camera switching is delegated to the peer client; the result comes back through
            // onCameraSwitchDone or onCameraSwitchError.
            peerConnectionClient.switchCamera();
        }
    }

    @Override
    public void onSpeakerStateChanged(boolean isVideo) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "setVideoEnable:"+isVideo);
        if (signalingClient != null) {
            // Forwards the flag to the signaling client's camera state; it is ignored if signaling
            // has not been created yet.
            signalingClient.setCameraEnabled(isVideo);
        }
    }

    @Override
    public void showNotice(String reason) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "disconnect");
        // Disconnect from peer
        localRendererProxy.setTarget(null);
        // Both proxies are detached first so frames stop reaching the renderers before the
        // connections close; onCallDenied then stops any polling.
        remoteRendererProxy.setTarget(null);
        onCallDenied();

        if (signalingClient != null) {
            signalingClient.disconnectFromRoom(reason);
            // Nulling each client after closing it makes every later event callback, which checks
            // for null, a no-op.
            signalingClient = null;
        }

        if (peerConnectionClient != null) {
            peerConnectionClient.stopCall();
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
    }

    @Override
    public void onConnectionInfo(String type, String streamId, String opponentId, String sender, String receiver) {
        String appVersion = AppInfoUtils.getVersionName();
        // The analytics parameter is built as streamId(versionName/type), for example
        // "<stream>(<version>/<type>)".
        AnalyticsHolder.logEventWithParam(EventChat.ChatCallFailed, streamId + "(" + appVersion + "/" + type + ")");
        RequestVoipCancel requestVoipCancel = new RequestVoipCancel();
        requestVoipCancel.opponentId = opponentId;
        requestVoipCancel.sender = sender;
        requestVoipCancel.receiver = receiver;

        BaseLog.i(VoipRepository.instance.getLogKey() +"cancel : type = " + type);

        // Fire-and-forget: the result content is only logged, and any error is logged and then
        // swallowed by onErrorComplete, so nothing reaches the caller.
        voipApi.voipCancel(
                streamId, type, requestVoipCancel
        )
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .doOnError(VoipCallController::logCancelError)
                .doOnSuccess(VoipCallController::logCancelSuccess)
                .ignoreElement()
                .onErrorComplete()
                .subscribe();
    }

    private static void logCancelError(Throwable e) {
        BaseLog.e(VoipRepository.instance.getLogKey() + " cancel error:" + e.getMessage());
    }

    private static void logCancelSuccess(JsonElement jsonElement) {
        BaseLog.i(VoipRepository.instance.getLogKey() + " cancel success:" + jsonElement);
    }

    @Override
    public void onUserInfoUpdated(String streamId, String channelId) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "connect");
        // Same pattern as the cancel request: log success or error, drop the result, and complete
        // normally on failure.
        voipApi.voipConnect(streamId)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .doOnError(VoipCallController::logConnectError)
                .doOnSuccess(VoipCallController::logConnectSuccess)
                .ignoreElement()
                .onErrorComplete()
                .subscribe();
    }

    private static void logConnectError(Throwable e) {
        BaseLog.e(VoipRepository.instance.getLogKey() + " connect error:" + e.getMessage());
    }

    private static void logConnectSuccess(JsonElement jsonElement) {
        BaseLog.d(VoipRepository.instance.getLogKey() + " connect success:" + jsonElement);
    }

    /**
     * Polls voipCheckCalling for the stream every two seconds, starting after two seconds, on the
     * shared timer thread, until onCallDenied cancels the timer.
     */
    public void startRoomCallingCheck(String streamId) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "check calling:" + streamId);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Each tick sends a fresh request; nothing stops earlier requests if a response is
                // slow.
                voipApi.voipCheckCalling(streamId)
                        .map(DMResponse::getResult)
                        .map(DMResponse.Result::getContent)
                        .subscribe(this::onCheckCallingResult, this::onCheckCallingError);
            }

            private void onCheckCallingResult(JsonElement data) {
                JsonElement isRoomCalling = VoipApi.convertJsonElement(data).get("isRoomCalling");
                // A missing or false isRoomCalling keeps polling; only true stops it.
                if (isRoomCalling != null && isRoomCalling.getAsBoolean()) {
                    onCallDenied();
                }
            }

            private void onCheckCallingError(Throwable e) {
                // Only a DMException with code -800102 is acted on; every other error is ignored
                // and the next tick polls again.
                if (e instanceof DMException && ((DMException)e).getErrorCode() == -800102) {
                    VoipRepository.CONNECT_TYPE type = VoipRepository.instance.getConnectType();
                    if (type == VoipRepository.CONNECT_TYPE.SENDER) {
                        // A SENDER ends the call on the Handler thread, NONE only stops polling,
                        // and any other connect type keeps polling.
                        endCall();

                    } else if (type == VoipRepository.CONNECT_TYPE.NONE) {
                        onCallDenied();
                    }
                }
            }
        };

        scheduleEvery2Seconds(task);
    }

    /**
     * Same polling as startRoomCallingCheck, but the choice is made on the connect status rather
     * than the connect type.
     */
    @Override
    public void showWarning(String streamId) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "check calling:" + streamId);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                voipApi.voipCheckCalling(streamId)
                        .map(DMResponse::getResult)
                        .map(DMResponse.Result::getContent)
                        .subscribe(this::onCheckCallingResult, this::onCheckCallingError);
            }

            private void onCheckCallingResult(JsonElement data) {
                JsonElement isRoomCalling = VoipApi.convertJsonElement(data).get("isRoomCalling");
                if (isRoomCalling != null && isRoomCalling.getAsBoolean()) {
                    VoipRepository.CONNECT_STATUS type = VoipRepository.instance.getConnectStatus();
                    // When the room reports calling, a RECEIVE status ends the call through the
                    // Handler, and any other status just stops polling.
                    if (type == VoipRepository.CONNECT_STATUS.RECEIVE) {
                        endCall();
                    } else {
                        onCallDenied();
                    }
                }
            }

            private void onCheckCallingError(Throwable e) {
                if (e instanceof DMException && ((DMException)e).getErrorCode() == -800102) {
                    VoipRepository.CONNECT_STATUS type = VoipRepository.instance.getConnectStatus();
                    // For the -800102 error, RECEIVE also reports a failed setup right after
                    // endCall posts its work; any other status only stops polling.
                    if (type == VoipRepository.CONNECT_STATUS.RECEIVE) {
                        endCall();
                        callView.onCallSetupFailed();
                    } else {
                        onCallDenied();
                    }
                }
            }
        };

        scheduleEvery2Seconds(task);
    }

    /** Once onCallDenied has cancelled the timer, nothing is scheduled. */
    private void scheduleEvery2Seconds(TimerTask task) {
        try {
            // Delay and period are both 2000 ms, so with a cancel after 5 s the task would run at
            // about 2 s and 4 s.
            timer.schedule(task, 2000L, 2000L);
        } catch (IllegalStateException e) {
            BaseLog.w(e);
        }
    }

    @Override
    public void onCallDenied() {
        // Cancelling a java.util.Timer is final. Any later startRoomCallingCheck or showWarning on
        // this instance schedules nothing. Both polling tasks share this
        // timer, so one cancel stops both.
        timer.cancel();
    }

    /**
     * Posts to the Handler, so the view callback runs on the Handler's thread and not on the timer
     * thread that detects the condition.
     */
    private void endCall() {
        runOnUiThread(this::onEndCallUi);
    }

    private void onEndCallUi() {
        // Stops polling before the view is told, so a pending tick cannot trigger the same
        // handling twice.
        onCallDenied();
        callView.onCallStarted();
    }

    private VideoCapturer createVideoCapturer(Context context) {
        VideoCapturer videoCapturer;
        // Camera2 is tried only when the platform supports it and the connection model has video
        // enabled; otherwise Camera1 is used with the capture-to-texture flag.
        if (isCamera2Usable(context)) {
            if (isFrontCameraEnabled()) {
                videoCapturer = createCapturerFrom(new Camera2Enumerator(DMApplication.instance.getApplicationContext()));
            } else {
                // On the Camera2 path with the flag off, no capturer is made and
                // createPeerConnection gets null.
                return null;
            }

        } else {
            videoCapturer = createCapturerFrom(new Camera1Enumerator(isFrontCameraEnabled()));
        }
        return videoCapturer != null ? videoCapturer : null;
    }

    private boolean isFrontCameraEnabled() {
        // Returns the model's capture-to-texture flag; it throws if onCallConnecting has not
        // cached a model.
        return connectionModel.isCaptureToTexture();
    }

    private boolean isCamera2Usable(Context context) {
        return Camera2Enumerator.isSupported(context) && connectionModel.isVideoEnabled();
    }

    /**
     * Two passes over the device names: first front-facing cameras, then the rest. It returns the
     * first capturer that is not null. For example, with a back camera "0" and a front camera "1",
     * camera "1" is tried first; if that yields null, "0" is used. With no devices, or after any
     * exception, it returns null.
     */
    private VideoCapturer createCapturerFrom(CameraEnumerator cameraEnumerator) {
        try {
            final String[] deviceNames = cameraEnumerator.getDeviceNames();

            // First, try to find front facing camera
            for (String deviceName : deviceNames) {
                if (cameraEnumerator.isFrontFacing(deviceName)) {
                    final CameraVideoCapturer videoCapturer =
                            cameraEnumerator.createCapturer(deviceName, this);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }

            // Front facing camera not found, try something else
            for (String deviceName : deviceNames) {
                if (!cameraEnumerator.isFrontFacing(deviceName)) {
                    final CameraVideoCapturer videoCapturer =
                            cameraEnumerator.createCapturer(deviceName, this);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }

        } catch (NullPointerException e) {
            BaseLog.w(e);
        } catch (Exception e) {
            BaseLog.w(e);
        }
        return null;
    }

    private void onIceConnectedInternal() {
        try {
            // 콜이 연결되면 업데이트 되는 로그
            peerConnectionClient.enableStatsReport(true, 1000);
                if (callView != null) {
                    callView.onCallFinished();
                }

        } catch (NullPointerException e) {
            // Any failure, including a null peer client, is reported through the view as an
            // internal error rather than thrown to the Handler.
            callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -888999, "callConnected Exception:" + e.toString());

        } catch (Exception e) {
            callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -888999, "callConnected Exception:" + e.toString());
        }
    }

    private void onConnectedToRoomInternal(final JoinedRoomInfo joinedRoomInfo) {
        try {
            BaseLog.i(VoipRepository.instance.getLogKey() + "SignalingEvents onConnectedToRoomInternal");
            // Stored before the null check so onRemoteDescription and onLocalDescription can read
            // the initiator flag even if peer setup is missing.
            roomSignalingInfo = joinedRoomInfo;

            if (peerConnectionClient == null) {
                callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -345375829, " peerConnectionClient is null" );
                return;
            }
            peerConnectionClient.setRemote(joinedRoomInfo);

            // The initiator creates an offer and waits for the remote answer through
            // onRemoteDescription. The other side must already have the offer SDP in the join
            // info.
            if (roomSignalingInfo.initiator) {
                peerConnectionClient.createOffer();

            } else {
                if (joinedRoomInfo.sdp != null) {
                    // The remote description is set before the answer and before the candidates,
                    // because WebRTC adds ICE candidates against a remote description that already
                    // exists.
                    peerConnectionClient.setRemote(joinedRoomInfo.sdp);
                    peerConnectionClient.createAnswer();

                    if (joinedRoomInfo.iceCandidates != null) {
                        for (IceCandidate iceCandidate : joinedRoomInfo.iceCandidates) {
                            peerConnectionClient.setRemote(iceCandidate);
                        }
                    }
                } else {
                    // A non-initiator without an SDP cannot answer, so the call stops here and
                    // reports an internal error.
                    callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -345375829, " sdp is null" );
                }
            }

        } catch (NullPointerException e) {
            callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -888999, "onConnectedToRoomInternal Exception:" + e.toString());

        } catch (Exception e) {
            callView.onResultBroadcast("RETURN_INTERNAL_ERROR", -888999, "onConnectedToRoomInternal Exception:" + e.toString());
        }
    }

    /**
     * Every signaling and peer callback that touches the clients goes through here, so those steps
     * run one at a time on the Handler's thread.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * SignalingEvents
     * @param joinedRoomInfo
     */
    @Override
    public void onConnectedToRoom(final JoinedRoomInfo joinedRoomInfo) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "SignalingEvents onConnectedToRoom");
        // Signaling callbacks may arrive on another thread; the work is posted so that it runs in
        // order with the other posted steps.
        runOnUiThread(new Runnable() { public void run() { onConnectedToRoomInternal(joinedRoomInfo); }});
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "SignalingEvents onRemoteDescription");
        runOnUiThread(new Runnable() { public void run() {
            if (peerConnectionClient == null) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "Received remote SDP for non-initilized peer connection.");
                return;
            }
            peerConnectionClient.setRemote(sdp);
            // The non-initiator answers each remote SDP; the initiator only applies the answer it
            // receives.
            if (!roomSignalingInfo.initiator) {
                peerConnectionClient.createAnswer();
            }
        }});
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "SignalingEvents onRemoteIceCandidate");
        runOnUiThread(new Runnable() { public void run() {
            if (peerConnectionClient == null) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "Received ICE candidate for a non-initialized peer connection.");
                return;
            }
            peerConnectionClient.setRemote(candidate);
        }});
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "SignalingEvents onRemoteIceCandidatesRemoved");
        runOnUiThread(new Runnable() { public void run() {
            if (peerConnectionClient == null) {
                BaseLog.e(VoipRepository.instance.getLogKey() + "Received ICE candidate removals for a non-initialized peer connection.");
                return;
            }
            // Candidate removals are applied only while a peer client exists; otherwise they are
            // logged and dropped.
            peerConnectionClient.removeIceCandidates(candidates);
        }});
    }

    @Override
    public void onChannelClose(String msg) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "SignalingEvents onChannelClose ");
        runOnUiThread(new Runnable() { public void run() {
            if (callView != null) {
                callView.onTaskRemoved();
            }
        }});
    }

    @Override
    public void onSignalingError(int code, String msg) {
        runOnUiThread(new Runnable() { public void run() {
            if (callView != null) {
                // On a signaling error, polling stops first, then the view gets the setup failure
                // and the raw code and message.
                onCallDenied();
                callView.onCallSetupFailed();
                callView.onResultBroadcast("RETURN_SIGNAL_ERROR", code, msg);
            }
        }});
    }

    @Override
    public void onPeerVideoEnable(final boolean isVideoEnable) {
        runOnUiThread(new Runnable() { public void run() {
            if (callView != null) {
                // Encodes the peer video flag as 1 or 0 in the result code, with no data.
                callView.onErrorResult("RETURN_PEER_VIDEO_ENABLE", isVideoEnable ? 1 : 0, null);
            }
        }});
    }

    /**
     * PeerConnectionEvents
     * @param sdp
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onLocalDescription");
        runOnUiThread(new Runnable() { public void run() {
            if (signalingClient != null) {
                // The initiator sends its offer and starts polling the stream from the
                // repository's connection model; the answering side only sends its answer.
                if (roomSignalingInfo.initiator) {
                    BaseLog.i(VoipRepository.instance.getLogKey() + "WebSocket sendOfferSdp " + sdp);
                    signalingClient.sendOfferSdp(sdp);
                    startRoomCallingCheck(VoipRepository.instance.getConnectionModel().getStreamId());

                } else {
                    BaseLog.i(VoipRepository.instance.getLogKey() + "WebSocket sendAnswerSdp " + sdp);
                    signalingClient.sendAnswerSdp(sdp);
                }
            }

            // Applied after the SDP goes out, and only when a positive maxBitrate was configured;
            // zero or less leaves the default.
            if (peerConnectionClient != null && peerConnectionParams.maxBitrate > 0) {
                peerConnectionClient.setStartBitrate(peerConnectionParams.maxBitrate);
            }}
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onIceCandidate");
        runOnUiThread(new Runnable() { public void run() {
            if (signalingClient != null) {
                // Each local candidate is relayed to the peer through signaling; it is dropped if
                // signaling has already been torn down.
                signalingClient.sendLocalIceCandidate(candidate);
            }
        }});
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onIceCandidatesRemoved");
        runOnUiThread(new Runnable() { public void run() {
            if (signalingClient != null) {
                signalingClient.sendLocalIceCandidateRemovals(candidates);
            }
        }});
    }

    @Override
    public void onIceConnected() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onIceConnected");
        runOnUiThread(new Runnable() { public void run() {
            // Posted so that stats setup and the view notification run on the Handler's thread.
            onIceConnectedInternal();
        }});
    }

    @Override
    public void onIceDisconnected() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onIceDisconnected");
        runOnUiThread(new Runnable() { public void run() {
            if (callView != null) {
                // Reports a peer connection error with the same code that onSdpError uses.
                callView.onResultBroadcast("RETURN_PEER_CONN_ERROR", -9844588, "onPeerConnectionError:onIceDisconnected");
            }
        }});
    }

    @Override
    public void onIceClosed() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onPeerConnectionClosed");
    }

    @Override
    public void onIceFailed() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onPeerConnectionCloseComplete");
    }

    @Override
    public void onStatsReady(StatsReport[] statsReport) {
        // Unlike most events, stats are forwarded on the calling thread, without a post to the
        // Handler.
        if (callView != null) {
            callView.onStatsReport(statsReport);
        }
    }

    @Override
    public void onSdpError(final String desc) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onPeerConnectionError:"+desc);
        if (callView != null) {
            callView.onResultBroadcast("RETURN_PEER_CONN_ERROR", -9844588, "onPeerConnectionError:"+desc);
        }
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onCameraSwitchDone:"+isFrontCamera);
        if (VoipRepository.instance.hasConnectionModel()) {
            // Stores the opposite of the front-camera flag, and only while the repository holds a
            // connection model; the view is then told with code 0.
            VoipRepository.instance.setToggleCamera(!isFrontCamera);
        }
        if (callView != null) {
            callView.onErrorResult("RETURN_SWITCH_CAMERA", 0, null);
        }
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "PeerConnectionEvents onCameraSwitchError s:"+errorDescription);
    }

    /**
     * RendererCommon.RendererEvents
     */
    @Override
    public void onFirstFrameRendered() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onFirstFrameRendered");
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onFrameResolutionChanged");
    }

    @Override
    public void onCameraError(String errorDescription) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onCameraError");
    }

    @Override
    public void onCameraDisconnected() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onCameraDisconnected");
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onCameraFreezed");
    }

    @Override
    public void onCameraOpening(String cameraName) {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onCameraOpening");
    }

    @Override
    public void onFirstFrameAvailable() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onFirstFrameAvailable");
    }

    @Override
    public void onCameraClosed() {
        BaseLog.i(VoipRepository.instance.getLogKey() + "onCameraClosed");
    }
}
