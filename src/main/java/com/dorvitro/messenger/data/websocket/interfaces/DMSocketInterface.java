/*
 * Groups two callback contracts for the messaging socket: one for decoded server messages and one
 * for low-level socket lifecycle events. MessageListener has one onMessage overload per message
 * class, each paired with the project id it belongs to. The compile-time type of the decoded
 * message selects which overload runs. StatusListener works with OkHttp's own WebSocket type
 * rather than the project's WebSocket interface.
 */
package com.dorvitro.messenger.data.websocket.interfaces;

import com.dorvitro.messenger.data.websocket.message.ChannelAdminMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelArchiveMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelDisplayMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteFolderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteOrderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFollowingMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelLogMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelManagementMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberLangMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberReadSeqMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelTranslateMessage;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.data.websocket.message.MemberMessage;
import com.dorvitro.messenger.data.websocket.message.MemberPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.MemberStatusMessage;
import com.dorvitro.messenger.data.websocket.message.NoticeMessage;
import com.dorvitro.messenger.data.websocket.message.StreamPushMessage;

import okhttp3.Response;

/**
 * Serves only as a namespace for the nested interfaces and has no state or behaviour of its own.
 */
public class DMSocketInterface {
  /**
   * Implementers must provide every overload; the meaning of the returned boolean is left to the
   * code that dispatches messages to them.
   */
  public interface MessageListener {
    boolean onMessage(String projectId, ChannelMessage message);
    boolean onMessage(String projectId, ChannelMemberMessage message);
    boolean onMessage(String projectId, ChannelManagementMessage message);
    boolean onMessage(String projectId, ChannelPreferenceMessage message);
    boolean onMessage(String projectId, ChannelAdminMessage message);
    boolean onMessage(String projectId, ChannelDisplayMessage message);
    boolean onMessage(String projectId, ChannelMemberReadSeqMessage message);
    boolean onMessage(String projectId, ChannelArchiveMessage message);
    boolean onMessage(String projectId, ChannelFavoriteFolderMessage message);
    boolean onMessage(String projectId, ChannelFavoriteOrderMessage message);
    boolean onMessage(String projectId, ChannelFollowingMessage message);

    boolean onMessage(String projectId, MemberStatusMessage message);
    boolean onMessage(String projectId, MemberPreferenceMessage message);
    boolean onMessage(String projectId, MemberMessage message);

    /**
     * Overloads differ only by the message class, so a message held in a variable of a supertype
     * would not resolve to these specific methods.
     */
    boolean onMessage(String projectId, StreamPushMessage message);

    boolean onMessage(String projectId, CommandDialogMessage message);
    boolean onMessage(String projectId, NoticeMessage message);

    boolean onMessage(String projectId, ChannelTranslateMessage message);
    boolean onMessage(String projectId, ChannelMemberLangMessage channelMemberLangMessage);
    boolean onMessage(String projectId, ChannelLogMessage channelLogMessage);
  }

  public interface StatusListener {
    /**
     * Written fully qualified because the simple name WebSocket in this package refers to the
     * project's own interface.
     */
    void onOpen(okhttp3.WebSocket webSocket);
    void onClosed(okhttp3.WebSocket webSocket);
    /**
     * A failure delivers the cause and the OkHttp Response together with the socket.
     */
    void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response);
    void onPong(okhttp3.WebSocket webSocket);
  }
}
