/*
 * Drives one WebRTC peer connection for a call. initialize queues the factory creation;
 * createPeerConnection (with a capturer) or setRemote(JoinedRoomInfo) builds the connection and
 * local stream; then the SDP offer or answer and remote candidates are applied. Work is queued on
 * a single-thread executor, so tasks run one at a time in call order. WebRTC callbacks hop onto
 * that executor through runOnExecutor before touching fields. Remote ICE candidates are held in
 * queuedRemoteCandidates until both descriptions are set. isError turns most later tasks into
 * no-ops. close queues the teardown and shuts the executor down.
 */
package com.dorvitro.messenger.mvoip.service.peer;

import android.content.Context;

import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.channel.model.JoinedRoomInfo;
import com.dorvitro.messenger.mvoip.service.rtc.listener.RtcEventListener;
import com.dorvitro.messenger.mvoip.service.rtc.params.ConnectionParams;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The peer connection of one call: local audio (and video when a capturer is given), the SDP offer
 * or answer, ICE candidates and stats, reported to the RtcEventListener. All work runs in order on
 * one executor thread, and the listener is called on that thread.
 */
public class PeerConnectionClient {
    /**
     * Ids of the local media stream and its audio and video tracks.
     */
    private static final String STREAM_ID = "ARDAMS";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    /**
     * Fallback capture size and frame rate, used when ConnectionParams gives 0 or less.
     */
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int DEFAULT_FPS = 30;

    /**
     * One thread, so queued tasks run in order and the fields below need no locks; statsTimer and
     * eglBase are touched on the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();

    private Context appContext;
    private ConnectionParams params;
    private RtcEventListener events;
    private EglBase eglBase;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Replaced by setRemote(JoinedRoomInfo); used when the connection is built and when its
     * configuration is updated.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * Built with the connection and used by createOffer and createAnswer.
     */
    private MediaConstraints sdpMediaConstraints;

    private AudioSource audioSource;
    private VideoSource videoSource;
    private VideoCapturer videoCapturer;
    private boolean capturing;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private VideoSink remoteSink;
    private List<VideoRenderer.Callbacks> localRenderers = new ArrayList<>();

    // Remote candidates wait here until both descriptions are set.
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The first created description; if another one is created, an error is reported.
     */
    private SessionDescription localSdp;
    /**
     * Set from the room info, then overwritten by createOffer or createAnswer; it picks the branch
     * in onSetSuccess.
     */
    private boolean isInitiator;
    /**
     * Once set by reportError, most executor tasks return without doing anything.
     */
    private boolean isError;
    private Timer statsTimer;

    public void initialize(Context context, ConnectionParams connectionParams, RtcEventListener listener) {
        this.appContext = context.getApplicationContext();
        this.params = connectionParams;
        this.events = listener;
        // Made here, not on the executor, because renderers ask for its context right away.
        this.eglBase = EglBase.create();
        // The factory is built on the executor, so any task queued later runs after it.
        executor.execute(this::createPeerConnectionFactoryInternal);
    }

    public EglBase.Context getEglBaseContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Builds the connection with the local stream: audio, plus video from the capturer when there
     * is one, shown on the local renderers; remote video goes to remoteSink. Called again on a
     * built connection, it only keeps the sinks; a second capturer is released unused.
     */
    public void createPeerConnection(VideoSink remoteSink, List<VideoRenderer.Callbacks> localRenderers, VideoCapturer capturer) {
        executor.execute(() -> {
            this.remoteSink = remoteSink;
            this.localRenderers = localRenderers;
            // The remote track may have arrived before the sinks were given, so it is attached
            // here.
            if (remoteVideoTrack != null && remoteSink != null) {
                remoteVideoTrack.addSink(remoteSink);
            }
            if (peerConnection != null) {
                // A capturer that is not adopted is disposed here.
                if (capturer != null && capturer != videoCapturer) {
                    capturer.dispose();
                }
                return;
            }
            videoCapturer = capturer;
            createPeerConnectionInternal();
        });
    }

    /**
     * Takes the room's ICE servers. The connection is built here when createPeerConnection has not
     * built it (a voice call has no capturer and never calls it).
     */
    public void setRemote(JoinedRoomInfo joinedRoomInfo) {
        executor.execute(() -> {
            // A null server list becomes an empty one, and the connection is built without ICE
            // servers.
            iceServers = joinedRoomInfo.iceServers != null ? joinedRoomInfo.iceServers : new ArrayList<>();
            isInitiator = joinedRoomInfo.initiator;
            if (peerConnection == null) {
                createPeerConnectionInternal();
            } else {
                // The connection is already built (through createPeerConnection), so only the ICE
                // servers are updated.
                peerConnection.setConfiguration(new PeerConnection.RTCConfiguration(iceServers));
            }
        });
    }

    /** Starts capturing local video, if this call has a camera. */
    public void startCall() {
        executor.execute(() -> {
            // capturing stops a second start; a call without a capturer, or after an error, does
            // nothing.
            if (videoCapturer != null && !capturing && !isError) {
                // For example, videoWidth 0, videoHeight 0 and frameRate 0 capture at 1280x720 and
                // 30 fps.
                int width = params.videoWidth > 0 ? params.videoWidth : HD_VIDEO_WIDTH;
                int height = params.videoHeight > 0 ? params.videoHeight : HD_VIDEO_HEIGHT;
                int fps = params.frameRate > 0 ? params.frameRate : DEFAULT_FPS;
                videoCapturer.startCapture(width, height, fps);
                capturing = true;
            }
        });
    }

    /** Stops capturing local video. */
    public void stopCall() {
        executor.execute(this::stopCaptureInternal);
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                BaseLog.d(VoipRepository.instance.getLogKey() + "PC create OFFER");
                // Overrides the role given by the room info, so onSetSuccess follows the caller's
                // branch.
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                BaseLog.d(VoipRepository.instance.getLogKey() + "PC create ANSWER");
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void setRemote(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                BaseLog.d(VoipRepository.instance.getLogKey() + "Set remote SDP.");
                // onSetSuccess continues the exchange once this description is set.
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    public void setRemote(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // The list exists from the building of the connection until drainCandidates runs;
                // candidates that come in the meantime wait in it.
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else if (!peerConnection.addIceCandidate(candidate)) {
                    BaseLog.w(VoipRepository.instance.getLogKey() + "Remote ICE candidate not taken: " + candidate.sdp);
                }
            }
        });
    }

    public void removeIceCandidates(IceCandidate[] candidates) {
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            // Candidates still queued are added first, so the removal applies to them as well.
            drainCandidates();
            peerConnection.removeIceCandidates(candidates);
        });
    }

    /** Starting value of the bandwidth estimate, in kbps. */
    public void setStartBitrate(int bitrateKbps) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                // kbps to bps: 300 becomes 300000. The null minimum and maximum are left
                // unchanged.
                if (!peerConnection.setBitrate(null, bitrateKbps * 1000, null)) {
                    BaseLog.w(VoipRepository.instance.getLogKey() + "Start bitrate not set: " + bitrateKbps);
                }
            }
        });
    }

    /** While enabled, stats are read every periodMs and handed to onStatsReady. */
    public void enableStatsReport(boolean enable, int periodMs) {
        // Any previous timer is cancelled, so repeated calls keep at most one running.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            // The first run is immediate. With enable true, periodMs must be positive, or
            // Timer.schedule throws IllegalArgumentException.
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only queues the read; after close the read is dropped.
                    runOnExecutor(() -> getStats());
                }
            }, 0, periodMs);
        }
    }

    public void switchCamera() {
        executor.execute(() -> {
            // A voice call has no capturer, so it gets onCameraSwitchError.
            if (!(videoCapturer instanceof CameraVideoCapturer)) {
                BaseLog.w(VoipRepository.instance.getLogKey() + "Will not switch camera, video capturer is not a camera");
                events.onCameraSwitchError("video capturer is not a camera");
                return;
            }
            ((CameraVideoCapturer) videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    events.onCameraSwitchDone(isFrontCamera);
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {
                    events.onCameraSwitchError(errorDescription);
                }
            });
        });
    }

    /** Releases the connection, sources and factory; nothing can be called afterwards. */
    public void close() {
        // Stops queueing stats reads before the teardown.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        // closeInternal runs after every task already queued. After shutdown, the public methods
        // that call executor.execute directly throw RejectedExecutionException.
        executor.execute(this::closeInternal);
        executor.shutdown();
    }

    private void createPeerConnectionFactoryInternal() {
        // WebRTC must be initialized process-wide before the factory can be built.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                .createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        BaseLog.d(VoipRepository.instance.getLogKey() + "Peer connection factory created.");
    }

    private void createPeerConnectionInternal() {
        // The factory is null if initialize was not called first.
        if (factory == null || isError) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "Peerconnection factory is not created");
            return;
        }
        // From here on, remote candidates are queued. Any that came before the connection existed
        // were dropped by setRemote(IceCandidate).
        queuedRemoteCandidates = new ArrayList<>();

        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // A voice call has no capturer, so the offer asks for video with "false".
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(videoCapturer != null)));

        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), pcObserver);

        MediaStream mediaStream = factory.createLocalMediaStream(STREAM_ID);
        audioSource = factory.createAudioSource(createAudioConstraints());
        AudioTrack localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        // The audio track is built either way, but starts disabled when params.audioEnabled is
        // false.
        localAudioTrack.setEnabled(params.audioEnabled);
        mediaStream.addTrack(localAudioTrack);

        if (videoCapturer != null) {
            videoSource = factory.createVideoSource(videoCapturer);
            localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
            localVideoTrack.setEnabled(true);
            // On the setRemote path, the renderers are those given so far (empty at first).
            for (VideoRenderer.Callbacks renderer : localRenderers) {
                localVideoTrack.addRenderer(new VideoRenderer(renderer));
            }
            mediaStream.addTrack(localVideoTrack);
        }
        peerConnection.addStream(mediaStream);
        BaseLog.d(VoipRepository.instance.getLogKey() + "Peer connection created.");
    }

    private MediaConstraints createAudioConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", String.valueOf(params.enableAec)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", String.valueOf(params.enableAgc)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", String.valueOf(params.noiseSuppression)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", String.valueOf(params.highPassFilter)));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("googTypingNoiseDetection", String.valueOf(params.typingDetection)));
        return constraints;
    }

    private void getStats() {
        if (peerConnection == null || isError) {
            return;
        }
        // A null track asks for the stats of the whole connection; the reports go straight to
        // onStatsReady.
        if (!peerConnection.getStats(reports -> events.onStatsReady(reports), null)) {
            BaseLog.e(VoipRepository.instance.getLogKey() + "getStats() returns false!");
        }
    }

    /**
     * Runs once both descriptions are set, or before removals. Setting the list to null makes
     * later candidates go straight to addIceCandidate.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                if (!peerConnection.addIceCandidate(candidate)) {
                    BaseLog.w(VoipRepository.instance.getLogKey() + "Remote ICE candidate not taken: " + candidate.sdp);
                }
            }
            queuedRemoteCandidates = null;
        }
    }

    private void stopCaptureInternal() {
        if (videoCapturer != null && capturing) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag; capturing is still cleared.
                Thread.currentThread().interrupt();
            }
            capturing = false;
        }
    }

    /**
     * The connection is disposed first, then the sources and capturer, and the factory after
     * everything it created.
     */
    private void closeInternal() {
        BaseLog.d(VoipRepository.instance.getLogKey() + "Closing peer connection.");
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        stopCaptureInternal();
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        localVideoTrack = null;
        remoteVideoTrack = null;
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        // Renderers must not use getEglBaseContext after this.
        eglBase.release();
        // The last event the listener gets, on the executor thread.
        events.onIceClosed();
    }

    /**
     * For the connection's callbacks, which can still arrive after close(): once the executor has
     * shut down they are dropped.
     */
    private void runOnExecutor(Runnable task) {
        // Tasks from WebRTC or timer threads that arrive after shutdown are logged and dropped
        // instead of throwing.
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            BaseLog.d(VoipRepository.instance.getLogKey() + "Peer connection closed; event dropped.");
        }
    }

    private void reportError(final String errorMessage) {
        BaseLog.e(VoipRepository.instance.getLogKey() + "Peerconnection error: " + errorMessage);
        // The flag is checked and set on the executor, so several failures reach onSdpError only
        // once.
        runOnExecutor(() -> {
            if (!isError) {
                events.onSdpError(errorMessage);
                isError = true;
            }
        });
    }

    // Implementation detail: observe ICE & stream changes and react accordingly.
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Local candidates are forwarded at once; only remote ones are queued.
            runOnExecutor(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            BaseLog.d(VoipRepository.instance.getLogKey() + "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            runOnExecutor(() -> {
                BaseLog.d(VoipRepository.instance.getLogKey() + "IceConnectionState: " + newState);
                // Other ICE states are only logged.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    events.onIceFailed();
                }
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            BaseLog.d(VoipRepository.instance.getLogKey() + "IceGatheringState: " + newState);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            runOnExecutor(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // Only a stream with exactly one video track is shown; an audio-only stream leaves
                // remoteVideoTrack null.
                if (stream.videoTracks.size() == 1) {
                    remoteVideoTrack = stream.videoTracks.get(0);
                    remoteVideoTrack.setEnabled(true);
                    if (remoteSink != null) {
                        remoteVideoTrack.addSink(remoteSink);
                    }
                }
            });
        }
    }

    // Implementation detail: handle offer creation/signaling and answer setting,
    // as well as adding remote ICE candidates once the answer SDP is set.
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Runs on WebRTC's thread, so localSdp is written there before the executor task reads
            // it.
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }
            localSdp = origSdp;
            runOnExecutor(() -> {
                if (peerConnection != null && !isError) {
                    BaseLog.d(VoipRepository.instance.getLogKey() + "Set local SDP from " + origSdp.type);
                    peerConnection.setLocalDescription(sdpObserver, origSdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            runOnExecutor(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                // Caller: setting its offer leaves no remote description, so the offer is sent;
                // setting the answer later finds one, so the candidates drain. Callee: setting the
                // remote offer finds no local description, so nothing happens; setting its own
                // answer then sends the answer and drains the candidates.
                if (isInitiator) {
                    // The caller sets its offer first and the callee's answer after it.
                    if (peerConnection.getRemoteDescription() == null) {
                        events.onLocalDescription(localSdp);
                    } else {
                        drainCandidates();
                    }
                } else {
                    // The callee sets the caller's offer first and its own answer after it.
                    if (peerConnection.getLocalDescription() != null) {
                        events.onLocalDescription(localSdp);
                        drainCandidates();
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            // Goes through reportError, so only the first SDP failure reaches the listener and
            // isError blocks later work.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }
}
