/*
 * Callbacks for the outcome of joining a room: the joined-room details, or an error code and
 * message.
 */
package com.dorvitro.messenger.mvoip.service.rtc.listener;

import com.dorvitro.messenger.mvoip.service.channel.model.JoinedRoomInfo;

public interface SignalingListener {

    void onChannelError(final int errorCode, final String errorMessage);

    void onRoomJoined(final JoinedRoomInfo joinedRoomInfo);
}
