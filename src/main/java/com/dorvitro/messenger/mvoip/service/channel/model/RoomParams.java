package com.dorvitro.messenger.mvoip.service.channel.model;

import com.dorvitro.messenger.mvoip.data.VoipConnectionModel;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;

/**
 * Who a call is between and which room it uses, taken from the connection model: the model's
 * sender is the caller, its track id the callee and its member the other member; its stream id
 * is the room (empty for a call not yet made).
 */
public class RoomParams {

    public final String roomId;
    public final String opponentId;
    public final String senderId;
    public final String receiverId;
    public final boolean videoEnabled;

    public RoomParams(VoipConnectionModel connectionModel, VoipRepository.CALL_TYPE callType) {
        this.roomId = connectionModel.getStreamId();
        this.opponentId = connectionModel.getMemberId();
        this.senderId = connectionModel.getSenderId();
        this.receiverId = connectionModel.getTrackId();
        this.videoEnabled = callType == VoipRepository.CALL_TYPE.VIDEO_CALL;
    }
}
