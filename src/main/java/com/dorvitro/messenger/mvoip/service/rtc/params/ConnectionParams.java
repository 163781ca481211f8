/*
 * Collects the audio, video, bitrate, codec and network settings for a connection into public
 * fields, together with a DataChannelInit. The constructor reads each value once from a
 * VoipConnectionModel, so later changes to the model do not show here. The fields stay public and
 * mutable, so any holder can change them after construction.
 */
package com.dorvitro.messenger.mvoip.service.rtc.params;

import com.dorvitro.messenger.mvoip.data.VoipConnectionModel;

public class ConnectionParams {

    public ConnectionParams(VoipConnectionModel model, DataChannelInit dataChannelInit) {
        this.audioEnabled = model.isAudioEnabled();

        this.tracing = model.isTracing();

        this.videoWidth = model.getVideoWidth();
        this.videoHeight = model.getVideoHeight();
        this.frameRate = model.getFrameRate();
        this.minBitrate = model.getMinBitrate();
        this.videoCodec = model.getVideoCodec();
        this.enableAec = model.isEnableAec();
        this.useDtls = model.isUseDtls();
        this.maxBitrate = model.getMaxBitrate();
        this.audioCodec = model.getAudioCodec();
        this.enableAgc = model.isEnableAgc();
        this.noiseSuppression = model.isNoiseSuppression();
        this.highPassFilter = model.isHighPassFilter();
        this.typingDetection = model.isTypingDetection();
        this.dtxEnabled = model.isDtxEnabled();

        this.fecEnabled = model.isFecEnabled();
        this.ipv6Enabled = model.isIpv6Enabled();
        this.dscpEnabled = model.isDscpEnabled();


        // The data channel settings are kept by reference, not copied, so changes made through the
        // caller's reference stay visible here.
        this.dataChannelInit = dataChannelInit;
    }

    public boolean audioEnabled;
    // Enable tracing logs from connection params
    public boolean tracing;
    // Video decoder/encoder resolution settings
    public int videoWidth;
    public int videoHeight;
    public int frameRate;
    public int minBitrate;
    public String videoCodec;
    public boolean enableAec;
    public boolean useDtls;
    public int maxBitrate;
    public String audioCodec;
    public boolean enableAgc;
    public boolean noiseSuppression;
    public boolean highPassFilter;
    public boolean typingDetection;
    public boolean dtxEnabled;
    public boolean fecEnabled;
    public boolean ipv6Enabled;
    public boolean dscpEnabled;

    public DataChannelInit dataChannelInit;
}
