/*
 * Holds the state of one call as a single-constant enum whose fields are static. That state is the
 * connection model, the call and connection type, the connect and behavior status, the connect
 * time, the audio and video toggles and three surface renderers. createConnectionModel starts a
 * call: it sets the type and status, builds a model from app resource defaults, then applies the
 * member's profile. clear resets the state and releases the renderers. Every caller going through
 * instance reads and flips the same values.
 */
package com.dorvitro.messenger.mvoip.data.voip;

import android.content.Context;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.mvoip.R;
import com.dorvitro.messenger.mvoip.data.VoipConnectionModel;
import com.dorvitro.messenger.mvoip.service.renderer.SurfaceScreenRenderer;
import com.dorvitro.messenger.util.common.StringUtils;

import org.webrtc.Camera2Enumerator;

public enum  VoipRepository {
    instance;

    /**
     * createConnectionModel sets RECEIVE for a receiver and SENDER_WAITING for any other connect
     * type; the remaining values can only be set through setConnectStatus.
     */
    public enum CONNECT_STATUS {
        NONE,
        RECEIVE,
        RECEIVER_WAITING,
        SENDER_WAITING,
        CONNECTING,
        DISCONNECTING,
    }

    public enum BEHAVIOR_STATUS {
        NONE,
        FOREGROUND,
        BACKGROUND,
        IGNORE
    }

    public enum CALL_TYPE {
        NONE,
        VOICE_CALL,
        VIDEO_CALL
    }

    public enum CONNECT_TYPE {
        NONE, SENDER, RECEIVER
    }

    private LoginRepository accountManager;

    public void init(LoginRepository repository) {
        accountManager = repository;
    }

    /**
     * Static, like the state below, so it belongs to the class rather than to the constant. It is
     * null until createConnectionModel runs and again after clear.
     */
    private static VoipConnectionModel connectionModel = null;
    public boolean hasConnectionModel() {
        return connectionModel != null;
    }
    public VoipConnectionModel getConnectionModel() {
        return connectionModel;
    }
    private static CALL_TYPE currentCallType = CALL_TYPE.NONE;
    private static CONNECT_STATUS currentStatus = CONNECT_STATUS.NONE;
    private static BEHAVIOR_STATUS behaviorStatus = BEHAVIOR_STATUS.NONE;
    private static CONNECT_TYPE connectType = CONNECT_TYPE.NONE;
    private static long connectTime = 0;

    private static boolean isMicEnable = true;
    private static boolean isLoudSpeakerEnabled = false;
    private static boolean isVideoEnable = true;
    private static boolean isFrontFaceingCamera = true;

    /**
     * Returns every call field to its initial value except the video and front-camera flags, which
     * keep their last setting. It then releases all three renderers so their surfaces are not held
     * after the call.
     */
    public void clear() {
        connectionModel = null;
        currentCallType = CALL_TYPE.NONE;
        currentStatus = CONNECT_STATUS.NONE;
        behaviorStatus = BEHAVIOR_STATUS.NONE;
        connectType = CONNECT_TYPE.NONE;
        connectTime = 0;
        isMicEnable = true;
        isLoudSpeakerEnabled = false;

        removeScreenRenderer();
        removeChatheadRenderer();
    }

    /**
     * Releases the full-screen and picture-in-picture renderers and nulls the references, so a
     * later setter starts from empty; the chat-head renderer has its own release method.
     */
    public void removeScreenRenderer() {
        if (fullScreenRenderer != null) {
            fullScreenRenderer.release();
            fullScreenRenderer = null;
        }

        if (pipeScreenRenderer != null) {
            pipeScreenRenderer.release();
            pipeScreenRenderer = null;
        }
    }

    public void removeChatheadRenderer() {
        if (chatheadScreenRenderer != null) {
            chatheadScreenRenderer.release();
            chatheadScreenRenderer = null;
        }
    }

    public void setConnectStatus(CONNECT_STATUS connectStatus) {
        this.currentStatus = connectStatus;
    }
    public void setBehaviorStatus(BEHAVIOR_STATUS behaviorStatus) {
        this.behaviorStatus = behaviorStatus;
    }

    /**
     * Wall-clock milliseconds; stays 0 until this is called, and clear puts it back to 0.
     */
    public void setConnectTime() {
        connectTime = System.currentTimeMillis();
    }
    public CONNECT_STATUS getConnectStatus() {
        return currentStatus;
    }
    public BEHAVIOR_STATUS getBehaviorStatus() {
        return behaviorStatus;
    }
    public CONNECT_TYPE getConnectType() { return connectType; }
    public String getLogKey() {
        return "VoIP ";
    }

    public CALL_TYPE getCallType() {
        return currentCallType;
    }
    public long getConnectTime() { return connectTime; }
    /**
     * Flips rather than sets, so two calls in a row restore the previous state; the speaker and
     * video toggles below work the same way.
     */
    public void setToggleMic() {
        isMicEnable = !isMicEnable;
    }
    public boolean isMicEnable() { return isMicEnable; }

    public void setToggleSpeaker() {
        isLoudSpeakerEnabled = !isLoudSpeakerEnabled;
    }
    public void setLoudSpeakerEnabled(boolean enabled) { isLoudSpeakerEnabled = enabled; }
    public boolean isLoudSpeakerEnabled() { return isLoudSpeakerEnabled; }

    public void setToggleVideoEnable() {
        isVideoEnable = !isVideoEnable;
    }
    public boolean isVideoEnable() { return isVideoEnable; }

    /**
     * Assigns the given value; unlike the other toggles it does not invert the current flag.
     */
    public void setToggleCamera(boolean isFront) {
        isFrontFaceingCamera = isFront;
    }
    public boolean isFrontFaceingCamera() { return isFrontFaceingCamera; }

    private static SurfaceScreenRenderer fullScreenRenderer, pipeScreenRenderer, chatheadScreenRenderer;
    public void setFullScreenRenderer(SurfaceScreenRenderer renderer) {
        fullScreenRenderer = renderer;
    }
    public void setPipeScreenRenderer(SurfaceScreenRenderer renderer) { pipeScreenRenderer = renderer; }
    public void setChatheadScreenRenderer(SurfaceScreenRenderer renderer) { chatheadScreenRenderer = renderer; }
    public SurfaceScreenRenderer getFullScreenRenderer() { return fullScreenRenderer; }
    public SurfaceScreenRenderer getPipeScreenRenderer() { return pipeScreenRenderer; }
    public SurfaceScreenRenderer getChatheadRenderer() { return chatheadScreenRenderer; }

    /**
     * callType indexes CALL_TYPE.values(): 0 is NONE, 1 is VOICE_CALL and 2 is VIDEO_CALL, and any
     * other value throws before any state changes. connectType is stored before the private
     * builder runs, because the builder reads it to decide which of session and trackId becomes
     * the sender id. A null member passes an empty string instead of a phone and skips the profile
     * step.
     */
    public VoipConnectionModel createConnectionModel(Context context, String session, String streamId, String trackId, String clientVersion, int callType, CONNECT_TYPE type, Member member) {
        currentCallType = CALL_TYPE.values()[callType];
        connectType = type;
        currentStatus = type == CONNECT_TYPE.RECEIVER ? CONNECT_STATUS.RECEIVE : CONNECT_STATUS.SENDER_WAITING;
        connectionModel = createConnectionModel(context, session, streamId, trackId, clientVersion, member != null ? member.getPhone() : "");
        // Must come after connectionModel is assigned, since it writes into that model and
        // replaces the member id and name the builder set.
        setUpdateUserInfo(member);

        return connectionModel;
    }

    /**
     * Copies the member's id, display name and picture URL into the current model, plus a
     * "department∙position" line. A part that StringUtils.isNotEmpty rejects shows as "-", so
     * department "" with position "Lead" gives "-∙Lead". A null member changes nothing.
     */
    public void setUpdateUserInfo(Member member) {
        if (member != null) {
            String department = StringUtils.isNotEmpty(member.getDepartment()) ? member.getDepartment() : "-";
            String position = StringUtils.isNotEmpty(member.getPosition()) ? member.getPosition() : "-";

            connectionModel.setMemberId(member.getId());
            connectionModel.setMemberName(member.getNameWithNickname());
            connectionModel.setNickname(department + "\u2219" + position);
            connectionModel.setProfileUrl(member.getProfileImage());
        }
    }

    private
    VoipConnectionModel createConnectionModel(Context context, String session, String streamId, String trackId, String clientVersion, String friendMemberId) {
        VoipConnectionModel model = new VoipConnectionModel();
        model.setAudioEnabled(true);
        model.setSessionId(context.getResources().getString(R.string.pref_room_server_url_default));
        model.setStreamId(streamId);
        model.setPortNumber(context.getResources().getInteger(R.integer.pref_portnumber_default)); // Port Number
        model.setVideoEnabled(context.getResources().getBoolean(R.bool.pref_camera2_default));
        model.setVideoCodec(context.getResources().getString(R.string.pref_videocodec_default)); // video codec
        model.setAudioCodec(context.getResources().getString(R.string.pref_audiocodec_default)); // Audio Codec

        // Capture-to-texture takes its resource default only where the Camera2 API is supported
        // and is forced off otherwise.
        if (Camera2Enumerator.isSupported(context)) { // Support Camera2 API
            model.setCaptureToTexture(context.getResources().getBoolean(R.bool.pref_capturetotexture_default));
        } else {
            model.setCaptureToTexture(false);
        }

        model.setUseDtls(context.getResources().getBoolean(R.bool.pref_hwcodec_default));
        model.setEnableAec(context.getResources().getBoolean(R.bool.pref_flexfec_default));
        model.setEnableAgc(context.getResources().getBoolean(R.bool.pref_noaudioprocessing_default));
        model.setNoiseSuppression(context.getResources().getBoolean(R.bool.pref_aecdump_default));
        model.setHighPassFilter(context.getResources().getBoolean(R.bool.pref_opensles_default));
        model.setTypingDetection(context.getResources().getBoolean(R.bool.pref_disable_built_in_aec_default));
        model.setDtxEnabled(context.getResources().getBoolean(R.bool.pref_disable_built_in_agc_default));
        model.setFecEnabled(context.getResources().getBoolean(R.bool.pref_disable_built_in_ns_default));
        model.setIpv6Enabled(context.getResources().getBoolean(R.bool.pref_enable_level_control_default));
        model.setDscpEnabled(context.getResources().getBoolean(R.bool.pref_disable_webrtc_agc_default));
        model.setTracing(context.getResources().getBoolean(R.bool.pref_tracing_default));
        model.setOrdered(context.getResources().getBoolean(R.bool.pref_ordered_default));
        model.setMaxRetransmits(context.getResources().getInteger(R.integer.pref_max_retransmits_default));
        model.setMaxRetransmitTime(context.getResources().getInteger(R.integer.pref_max_retransmit_time_ms_default));
        model.setProtocol(context.getResources().getString(R.string.pref_data_protocol_default));
        model.setNegotiated(context.getResources().getBoolean(R.bool.pref_negotiated_default));
        model.setId(context.getResources().getInteger(R.integer.pref_data_id_default));
        model.setRtcpMuxEnabled(false);

        setVideoBitrate(context, model);
        setAudioBitrate(context, model);
        setCameraFps(context, model);
        setVideoSize(context, model);

        // A sender stores session as sender id and trackId as track id; any other connect type,
        // NONE included, swaps the two.
        if (connectType == CONNECT_TYPE.SENDER) {
            model.setSenderId(session);
            model.setTrackId(trackId);
        } else {
            model.setSenderId(trackId);
            model.setTrackId(session);
        }
        model.setMemberId(trackId);
        model.setMemberName(clientVersion);
        model.setClientVersion(friendMemberId);

        return model;
    }

    /**
     * Takes the resource value only while the model still reports 0, so a value set earlier is
     * kept; the audio-bitrate and frame-rate helpers follow the same fill-if-zero rule.
     */
    private void setVideoBitrate(Context context, VoipConnectionModel model) {
        if (model.getMinBitrate() == 0) {
            model.setMinBitrate(context.getResources().getInteger(R.integer.pref_maxvideobitratevalue_default));
        }
    }

    private void setAudioBitrate(Context context, VoipConnectionModel model) {
        if (model.getMaxBitrate() == 0) {
            model.setMaxBitrate(context.getResources().getInteger(R.integer.pref_startaudiobitratevalue_default));
        }
    }

    private void setCameraFps(Context context, VoipConnectionModel model) {
        if (model.getFrameRate() == 0) {
            model.setFrameRate(context.getResources().getInteger(R.integer.pref_fps_default));
        }
    }

    /**
     * Width and height start at 0 and are always written back at the end; they are parsed only
     * when the model reports 0 for both. Splitting on runs of spaces and x turns "1280 x 720" into
     * "1280" and "720". A string that gives anything other than two parts, or a part that is not a
     * number, leaves the size at 0 by 0.
     */
    private void setVideoSize(Context context, VoipConnectionModel model) {
        int videoWidth = 0;
        int videoHeight = 0;
        if (model.getVideoWidth() == 0 && model.getVideoHeight() == 0) {
            // the default resolution is written as "<width> x <height>"
            String[] dimensions = context.getString(R.string.pref_resolution_default).split("[ x]+");
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoHeight = 0;
                    videoWidth = 0;
                }
            }
        }
        model.setVideoWidth(videoWidth);
        model.setVideoHeight(videoHeight);
    }
}
