/*
 * Holds the settings for one voip connection and carries them between Android components as a
 * Parcelable. The settings cover session ids and port, audio and video switches, video and codec
 * tweaks, data-channel transport options and the member's identity. writeToParcel and the Parcel
 * constructor walk every field in the same fixed order, with each boolean stored as one byte.
 * CREATOR rebuilds instances through that constructor. The defaults in the field declarations
 * apply only to instances made with the no-argument constructor, because a parceled copy takes
 * every value from the parcel.
 */
package com.dorvitro.messenger.mvoip.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VoipConnectionModel implements Parcelable {

    // region :: session data block

    private String sessionId;

    // RTC streamId
    private String streamId;

    /**
     * Has a getter but no setter, so only a parcel fills it; a new instance keeps it null.
     */
    private String connectionId;

    /**
     * Defaults to 0 and is stored as given, with no range check.
     */
    private int portNumber;

    // endregion

    // region :: av data block

    // AV : Audio/Video 전송여부
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;

    /**
     * Written right after the audio and video flags, so it sits between them and the video block
     * in the parcel order.
     */
    private boolean tracing = false;

    // endregion

    // region :: v video data block

    /**
     * Tweak video options.
     */
    private int videoWidth = 0;
    /**
     * Like the other size, frame rate and bitrate values, this starts at 0 and the setters store
     * whatever int they get.
     */
    private int videoHeight = 0;
    private int frameRate = 0;
    private int minBitrate = 0;
    private int maxBitrate = 0;
    /**
     * Codec names are free text used as defaults until a setter replaces them; nothing checks them
     * against a known list.
     */
    private String videoCodec = "VP8";
    private String audioCodec = "OPUS";

    /**
     * Of the tweak switches, only this and captureToTexture start true; every other switch down to
     * rtcpMuxEnabled starts false.
     */
    private boolean useDtls = true;

    private boolean captureToTexture = true;
    private boolean enableAec = false;
    private boolean enableAgc = false;
    private boolean noiseSuppression = false;
    private boolean highPassFilter = false;

    /**
     * 키보드 타이핑 감지
     */
    private boolean typingDetection = false;
    private boolean dtxEnabled = false;
    private boolean fecEnabled = false;
    private boolean ipv6Enabled = false;
    private boolean dscpEnabled = false;

    /**
     * rtc-mux augments the RTP stream with RTCP
     */
    private boolean rtcpMuxEnabled = false;

    // endregion

    // region :: data transport data block

    private boolean ordered = false;
    /**
     * -1 is the unset value for both retransmit limits and for id on a new instance.
     */
    private int maxRetransmits = -1;
    private int maxRetransmitTime = -1;
    private String protocol = null;
    private boolean negotiated = false;
    private int id = -1;

    // endregion

    // region :: member data block

    private String senderId;
    // RTC trackId
    private String trackId;

    private String memberId;
    private String memberName;

    private String nickname;
    /**
     * Has a getter but no setter, so it is only filled from a parcel.
     */
    private String emailAddress;
    private String profileUrl;
    /**
     * Setter only, so the value leaves the object only through writeToParcel.
     */
    private String clientVersion;

    // endregion

    public VoipConnectionModel() { }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, dropping or moving a field in one
     * method without the other shifts every later read and yields wrong values or a read failure.
     */
    protected VoipConnectionModel(Parcel in) {
        this.sessionId = in.readString();
        this.streamId = in.readString();
        this.connectionId = in.readString();
        this.portNumber = in.readInt();

        // Any non-zero byte counts as true, and writeToParcel only ever writes 1 or 0.
        this.audioEnabled = in.readByte() != 0;
        this.videoEnabled = in.readByte() != 0;

        this.tracing = in.readByte() != 0;

        // The five video ints come before the two codec strings, which matches the write order.
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.frameRate = in.readInt();
        this.minBitrate = in.readInt();
        this.maxBitrate = in.readInt();
        this.videoCodec = in.readString();
        this.audioCodec = in.readString();
        this.useDtls = in.readByte() != 0;

        this.captureToTexture = in.readByte() != 0;
        this.enableAec = in.readByte() != 0;
        this.enableAgc = in.readByte() != 0;
        this.noiseSuppression = in.readByte() != 0;
        this.highPassFilter = in.readByte() != 0;
        this.typingDetection = in.readByte() != 0;
        this.dtxEnabled = in.readByte() != 0;
        this.fecEnabled = in.readByte() != 0;
        this.ipv6Enabled = in.readByte() != 0;
        this.dscpEnabled = in.readByte() != 0;
        this.rtcpMuxEnabled = in.readByte() != 0;

        // The data transport block is read as ordered, the two retransmit ints, protocol,
        // negotiated and then id.
        this.ordered = in.readByte() != 0;
        this.maxRetransmits = in.readInt();
        this.maxRetransmitTime = in.readInt();
        this.protocol = in.readString();
        this.negotiated = in.readByte() != 0;
        this.id = in.readInt();

        // readString returns null for a string written as null, so member fields that were never
        // set come back null.
        this.senderId = in.readString();
        this.trackId = in.readString();
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.nickname = in.readString();
        this.emailAddress = in.readString();
        this.profileUrl = in.readString();
        this.clientVersion = in.readString();
    }

    // region :: session

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * Only getter in the session block without a setter.
     */
    public String getConnectionId() {
        return connectionId;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    // endregion

    // region :: av

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    // endregion

    // region :: video

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isUseDtls() {
        return useDtls;
    }

    public void setUseDtls(boolean useDtls) {
        this.useDtls = useDtls;
    }

    public boolean isCaptureToTexture() {
        return captureToTexture;
    }

    public void setCaptureToTexture(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    public boolean isEnableAec() {
        return enableAec;
    }

    public void setEnableAec(boolean enableAec) {
        this.enableAec = enableAec;
    }

    public boolean isEnableAgc() {
        return enableAgc;
    }

    public void setEnableAgc(boolean enableAgc) {
        this.enableAgc = enableAgc;
    }

    public boolean isNoiseSuppression() {
        return noiseSuppression;
    }

    public void setNoiseSuppression(boolean noiseSuppression) {
        this.noiseSuppression = noiseSuppression;
    }

    public boolean isHighPassFilter() {
        return highPassFilter;
    }

    public void setHighPassFilter(boolean highPassFilter) {
        this.highPassFilter = highPassFilter;
    }

    public boolean isTypingDetection() {
        return typingDetection;
    }

    public void setTypingDetection(boolean typingDetection) {
        this.typingDetection = typingDetection;
    }

    public boolean isDtxEnabled() {
        return dtxEnabled;
    }

    public void setDtxEnabled(boolean dtxEnabled) {
        this.dtxEnabled = dtxEnabled;
    }

    public boolean isFecEnabled() {
        return fecEnabled;
    }

    public void setFecEnabled(boolean fecEnabled) {
        this.fecEnabled = fecEnabled;
    }

    public boolean isIpv6Enabled() {
        return ipv6Enabled;
    }

    public void setIpv6Enabled(boolean ipv6Enabled) {
        this.ipv6Enabled = ipv6Enabled;
    }

    public boolean isDscpEnabled() {
        return dscpEnabled;
    }

    public void setDscpEnabled(boolean dscpEnabled) {
        this.dscpEnabled = dscpEnabled;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public void setMinBitrate(int minBitrate) {
        this.minBitrate = minBitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    // endregion

    // region :: data stream

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    public void setNegotiated(boolean negotiated) {
        this.negotiated = negotiated;
    }

    public void setMaxRetransmits(int maxRetransmits) {
        this.maxRetransmits = maxRetransmits;
    }

    public void setMaxRetransmitTime(int maxRetransmitTime) {
        this.maxRetransmitTime = maxRetransmitTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRtcpMuxEnabled(boolean rtcpMuxEnabled) {
        this.rtcpMuxEnabled = rtcpMuxEnabled;
    }

    public boolean isTracing() {
        return tracing;
    }

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    // endregion

    // region :: member data block

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    // endregion

    // region :: Parcelable impls

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * flags is ignored. Strings go through writeString, which accepts null, so any of them may be
     * unset when written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.sessionId);
        dest.writeString(this.streamId);
        dest.writeString(this.connectionId);
        dest.writeInt(this.portNumber);

        // Writes audio, video, then tracing, each as one byte; the constructor must read them back
        // in this same order.
        dest.writeByte(this.audioEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.videoEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.tracing ? (byte) 1 : (byte) 0);

        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeInt(this.frameRate);
        dest.writeInt(this.minBitrate);
        dest.writeInt(this.maxBitrate);
        dest.writeString(this.videoCodec);
        dest.writeString(this.audioCodec);
        dest.writeByte(this.useDtls ? (byte) 1 : (byte) 0);

        dest.writeByte(this.captureToTexture ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableAec ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableAgc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.noiseSuppression ? (byte) 1 : (byte) 0);
        dest.writeByte(this.highPassFilter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.typingDetection ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dtxEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fecEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ipv6Enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dscpEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rtcpMuxEnabled ? (byte) 1 : (byte) 0);

        // The transport block comes after rtcpMuxEnabled and before the member strings, so a field
        // inserted here must also be read at the same point.
        dest.writeByte(this.ordered ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxRetransmits);
        dest.writeInt(this.maxRetransmitTime);
        dest.writeString(this.protocol);
        dest.writeByte(this.negotiated ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);

        // The eight member strings close the parcel and are read back last, in this order.
        dest.writeString(this.senderId);
        dest.writeString(this.trackId);
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.nickname);
        dest.writeString(this.emailAddress);
        dest.writeString(this.profileUrl);
        dest.writeString(this.clientVersion);
    }

    /**
     * Android looks up this public static field by name to rebuild instances; both overridden
     * methods only delegate to the two helpers above them.
     */
    public static final Creator<VoipConnectionModel> CREATOR =
            new Creator<VoipConnectionModel>() {

                // Helper used by createFromParcel; it is not part of the Creator interface.
                public VoipConnectionModel readModel(Parcel in) {
                    return new VoipConnectionModel(in);
                }

                // Returns a new array of the requested size with every slot null, as newArray
                // requires.
                public VoipConnectionModel[] newModelArray(int size) {
                    return new VoipConnectionModel[size];
                }

                @Override
                public VoipConnectionModel createFromParcel(Parcel in) {
                    return readModel(in);
                }

                @Override
                public VoipConnectionModel[] newArray(int size) {
                    return newModelArray(size);
                }
            };

    // endregion
}
