/*
 * Drives call signaling for one room: it joins or creates a room through a VoipRoomClient, then
 * registers a web socket with the details returned on join. It sends local offers, answers, ICE
 * candidates and camera state out, and turns incoming socket messages into SignalingEvents
 * callbacks. Outgoing requests, the join result and disconnects are posted to one private
 * HandlerThread, so they run one at a time in call order. connectToRoom must come first, because
 * the send jobs read roomParams and signalingClient, which it sets up. The initiator flag from the
 * join result decides whether candidates go to the room server or to the socket.
 */
package com.dorvitro.messenger.mvoip.service.channel;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorvitro.messenger.data.api.request.RequestVoipCandidate;
import com.dorvitro.messenger.data.api.request.RequestVoipLeave;
import com.dorvitro.messenger.data.api.request.RequestVoipMessage;
import com.dorvitro.messenger.mvoip.VoipException;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.rtc.listener.SignalingListener;
import com.dorvitro.messenger.mvoip.service.channel.model.JoinedRoomInfo;
import com.dorvitro.messenger.mvoip.service.channel.model.RoomParams;
import com.dorvitro.messenger.mvoip.service.channel.event.LocalWebSocketClient;
import com.dorvitro.messenger.mvoip.service.channel.event.SignalingClient;
import com.dorvitro.messenger.mvoip.service.channel.event.SignalingEvents;
import com.dorvitro.messenger.mvoip.service.channel.event.WebSocketEvents;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signaling client that joins a VoIP room and exchanges SDP and ICE candidates
 * through the room server and a web socket channel.
 */
public class DorvitroRTCClient implements SignalingListener, SignalingClient, WebSocketEvents {

    /**
     * Web socket used after the room join; connectSignaling builds a new one, so it is null until
     * the first posted connect has run.
     */
    private LocalWebSocketClient signalingClient;
    /**
     * Set on the caller's thread in connectToRoom and read by later posted jobs for the opponent,
     * sender and receiver ids.
     */
    private RoomParams roomParams;
    private SignalingEvents eventListener;

    // to execute background job
    private final Handler handler;
    /**
     * Room-server channel; it is given this object as its SignalingListener and carries join,
     * leave, offer and initiator candidate requests.
     */
    private VoipRoomClient messageSender;
    /**
     * Taken from the join result: true sends candidates and removals through the room server and
     * accepts only remote answers; false sends them over the web socket and accepts only remote
     * offers.
     */
    private boolean initiator;
    /**
     * NEW until the join result is handled, CONNECTED after it, CLOSED after disconnecting, ERROR
     * once an error is reported; offers, candidates and the initiator's removals are refused
     * unless CONNECTED.
     */
    private ConnectionState connectionState;

    private enum ConnectionState {NEW, CONNECTED, CLOSED, ERROR}



    public DorvitroRTCClient(SignalingEvents eventListener) {
        this.eventListener = eventListener;

        // Each instance starts its own thread; disconnectFromRoom quits its looper, so an instance
        // cannot serve another call after disconnecting.
        HandlerThread handlerThread = new HandlerThread(DorvitroRTCClient.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        messageSender = new VoipRoomClient(this);
        connectionState = ConnectionState.NEW;
    }

    @Override
    public void connectToRoom(final RoomParams roomParams) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient connectToRoom ");

        this.roomParams = roomParams;

        // Joining is posted to the background thread instead of running on the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectSignaling();
            }
        });
    }

    @Override
    public void disconnectFromRoom(final String reason) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient disconnectFromRoom:"+reason);
        // make asynchronous
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeConnection(reason);
                // Quitting after closeConnection lets the leave request and socket disconnect be
                // issued first; jobs posted after the quit are not run by the Handler.
                handler.getLooper().quit();
            }
        });
    }

    @Override
    public void sendOfferSdp(final SessionDescription sessionDescription) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient sendOfferSdp ");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the background thread, so it sees the state left by jobs
                // queued earlier, such as the join result.
                if (connectionState != ConnectionState.CONNECTED) {
                    reportError(-888999, " DorvitroRTCClient sendOfferSdp state error");
                    return;
                }

                RequestVoipMessage message = new RequestVoipMessage();
                // The offer always goes to the room server, addressed to the opponent id, whatever
                // the initiator flag.
                message.setSdp(sessionDescription.description);
                message.setType("offer");
                message.setReceiver(roomParams.opponentId);
                messageSender.sendMessage(message);
            }
        });
    }

    @Override
    public void sendAnswerSdp(final SessionDescription sessionDescription) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient sendAnswerSdp ");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The answer is written straight to the web socket as an object with sdp and type
                // answer.
                JSONObject json = new JSONObject();
                putJson(json, "sdp", sessionDescription.description);
                putJson(json, "type", "answer");
                signalingClient.send(json.toString());
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final IceCandidate candidate) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient sendLocalIceCandidate ");

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionState != ConnectionState.CONNECTED) {
                    reportError(-888999,  " DorvitroRTCClient sendLocalIceCandidate Sending ICE candidate in non connected state.");
                    return;
                }
                // Example: for an initiator the candidate becomes a room-server message with label
                // = sdpMLineIndex, id = sdpMid and candidate = sdp; otherwise the same three keys
                // plus type and opponentId are sent as JSON text on the socket.
                if (initiator) {
                    // Call initiator sends ice candidates to the room server.
                    RequestVoipMessage request = new RequestVoipMessage();
                    request.setType("candidate");
                    request.setLabel(candidate.sdpMLineIndex);
                    request.setId(candidate.sdpMid);
                    request.setCandidate(candidate.sdp);
                    request.setReceiver(roomParams.opponentId);
                    messageSender.sendMessage(request);
                } else {
                    // Call receiver sends ice candidates to websocket server.
                    JSONObject json = new JSONObject();
                    putJson(json, "type", "candidate");
                    putJson(json, "label", candidate.sdpMLineIndex);
                    putJson(json, "id", candidate.sdpMid);
                    putJson(json, "candidate", candidate.sdp);
                    // opponent id is filled in.
                    putJson(json, "opponentId", roomParams.opponentId);

                    signalingClient.send(json.toString());
                }
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(final IceCandidate[] candidates) {
        BaseLog.d(VoipRepository.instance.getLogKey()+" DorvitroRTCClient sendLocalIceCandidateRemovals ");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the initiator branch checks for CONNECTED; the receiver branch writes to
                // the socket directly.
                if (initiator) {
                    // Call initiator sends ice candidate removals to the room server.
                    if (connectionState != ConnectionState.CONNECTED) {
                        reportError(-888999,  " DorvitroRTCClient sendLocalIceCandidateRemovals Sending ICE candidate removals in non connected state.");
                        return;
                    }

                    RequestVoipMessage message = new RequestVoipMessage();
                    message.setType("remove-candidates");

                    List<RequestVoipCandidate> requestVoipCandidates = new ArrayList<>();

                    // An empty array sends a message with an empty list; a null array throws a
                    // NullPointerException here.
                    for (IceCandidate candidate : candidates) {
                        RequestVoipCandidate candidateRequest = candidateToRequest(candidate);
                        requestVoipCandidates.add(candidateRequest);
                    }

                    message.setCandidates(requestVoipCandidates);
                    message.setReceiver(roomParams.opponentId);
                    messageSender.sendMessage(message);
                } else {
                    // Call receiver sends ice candidate removals to websocket server.
                    JSONObject json = new JSONObject();
                    putJson(json, "type", "remove-candidates");
                    JSONArray jsonArray = new JSONArray();
                    // Each removal is serialized by candidateToJson, so removals carry the same
                    // label, id and candidate keys as single candidates.
                    for (final IceCandidate candidate : candidates) {
                        jsonArray.put(candidateToJson(candidate));
                    }
                    putJson(json, "candidates", jsonArray);
                    // opponent id is filled in.
                    putJson(json, "opponentId", roomParams.opponentId);

                    signalingClient.send(json.toString());
                }

            }
        });
    }

    @Override
    public void setCameraEnabled(final boolean enable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                // Sent as a bare object with a camera_enable boolean; on the receiving side,
                // onWebSocketMessage looks for the same key when a message has no type.
                putJson(json, "camera_enable", enable);
                signalingClient.send(json.toString());
            }
        });
    }

    @Override
    public void onRoomJoined(final JoinedRoomInfo joinedRoomInfo) {
        // make async
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSignalingParametersReady(joinedRoomInfo);
            }
        });
    }

    @Override
    public void onChannelError(int errorCode, final String errorMessage) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient onSignalingParametersError "+errorCode+" description="+errorMessage);
        // Room-channel errors go through reportError on the calling thread, not the handler
        // thread.
        reportError(errorCode, errorMessage);
    }



    @Override
    public void onWebSocketMessage(final String msg) {
        // Messages arriving before the socket is registered are logged and dropped.
        if (signalingClient.getConnectionState() != LocalWebSocketClient.WebSocketConnectionState.REGISTERED) {
            BaseLog.e(VoipRepository.instance.getLogKey()+" onWebSocketMessage Got WebSocket message in non registered state.");
            return;
        }
        BaseLog.i(VoipRepository.instance.getLogKey()+"websocket msg:"+msg);
        try {
            JSONObject json = new JSONObject(msg);
            // Incoming text is an envelope whose msg field holds a second JSON string; for
            // example, a msg holding {"type":"bye"} is parsed twice and ends in
            // onChannelClose("bye"). An empty msg, or an inner object without type or
            // camera_enable, produces no callback.
            if (json.has("msg")) {
                String data = json.getString("msg");
                if (data.length() > 0) {
                    json = new JSONObject(data);
                    if (json.has("type")) {
                        String type = json.optString("type");
                        if (StringUtils.isBlank(type)) {
                            return;
                        }
                        // Unknown types and pong fall through without any callback.
                        switch (type) {
                            case "candidate":
                                eventListener.onRemoteIceCandidate(jsonToCandidate(json));
                                break;
                            case "remove-candidates":
                                if (json.has("candidates")) {
                                    JSONArray jsonArray = json.getJSONArray("candidates");
                                    // Each element must carry id, label and candidate; a missing
                                    // key throws JSONException and aborts the whole removal batch.
                                    final IceCandidate[] candidates = new IceCandidate[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject errorReason = jsonArray.getJSONObject(i);
                                        candidates[i] = jsonToCandidate(errorReason);
                                    }
                                    eventListener.onRemoteIceCandidatesRemoved(candidates);

                                }
                                break;
                            case "answer":
                                // Only the initiator accepts an answer and only the receiver
                                // accepts an offer; a description arriving on the other side is
                                // dropped with no callback.
                                if (initiator) {
                                    final SessionDescription answerDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                                    eventListener.onRemoteDescription(answerDescription);
                                }
                                break;
                            case "offer":
                                if (!initiator) {
                                    final SessionDescription offerDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                                    eventListener.onRemoteDescription(offerDescription);
                                }
                                break;
                            case "cancel":
                                // A cancel without a reason key produces no callback.
                                if (json.has("reason")) {
                                    String reason = json.getString("reason");
                                    eventListener.onChannelClose(reason);
                                }
                                break;
                            case "bye":
                                eventListener.onChannelClose(type);
                                break;
                            case "pong":
                                break;
                        }
                    } else if (json.has("camera_enable")) {
                        boolean videoEnable = json.getBoolean("camera_enable");
                        eventListener.onPeerVideoEnable(videoEnable);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure in either JSON layer is reported through reportError with a fixed
            // code.
            reportError(-888999,  " DorvitroRTCClient WebSocket message JSON parsing error: " + e.toString());
        }
    }

    @Override
    public void onWebSocketClose(final de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification cond, final String errorReason) {

        BaseLog.e(VoipRepository.instance.getLogKey()+" onWebSocketClose errorCode = "+cond.ordinal()+" errorReason = "+errorReason);

        // The close notification's enum ordinal is used as the error code.
        reportError(cond.ordinal(), errorReason);

    }

    @Override
    public void onWebSocketError(final String description) {
        BaseLog.e(VoipRepository.instance.getLogKey()+" onWebSocketError error "+description);

        reportError(-888999, " DorvitroRTCClient onWebSocketError : " + description);
    }

    // -----------------------------------------------------------------------------------------------------------------------

    private void connectSignaling() {
        // State goes back to NEW, so sends are refused until the new join result arrives; the new
        // socket client shares this handler.
        connectionState = ConnectionState.NEW;

        signalingClient = new DorvitroWebSocketClient(handler, this);

        // create JSON configuration for signaling
        JSONObject json = new JSONObject();
        putJson(json, "opponentId", roomParams.opponentId);
        putJson(json, "sender", roomParams.senderId);
        putJson(json, "receiver", roomParams.receiverId);
        putJson(json, "video", roomParams.videoEnabled);

        // When this side is the sender a new room is created, otherwise the existing roomId is
        // joined; both carry the same JSON with opponentId, sender, receiver and video.
        if (VoipRepository.instance.getConnectType() == VoipRepository.CONNECT_TYPE.SENDER) {
            //create new voip channel ( I am first caller )
            messageSender.joinNewRoom(json.toString());
        } else {
            // join voip channel
            messageSender.joinRoom(roomParams.roomId, json.toString());
        }
    }

    // Disconnect from room.
    private void closeConnection(final String type) {
        // first send leave to the room server
        if (connectionState == ConnectionState.CONNECTED) {
            // A leave is sent only from CONNECTED; from NEW or ERROR the method just marks CLOSED
            // and drops the socket.
            RequestVoipLeave request = new RequestVoipLeave();
            request.setOpponentId(roomParams.opponentId);
            request.setSender(roomParams.senderId);
            request.setReceiver(roomParams.receiverId);
            request.setType(type);


            messageSender.leave(request);
        }
        connectionState = ConnectionState.CLOSED;
        // The null check covers a disconnect before connectSignaling has ever run.
        if (signalingClient != null) {
            signalingClient.disconnect(true);
        }
    }

    // Called after the room has been joined.
    private void onSignalingParametersReady(final JoinedRoomInfo joinedRoomInfo) {
        BaseLog.i(VoipRepository.instance.getLogKey()+" DorvitroRTCClient signalingParametersReady ");

        // async
        handler.post(new Runnable() {
            @Override
            public void run() {
               // initiator and CONNECTED are set before onConnectedToRoom, so sends the listener
               // queues from that callback find the CONNECTED state.
               initiator = joinedRoomInfo.initiator;
               connectionState = ConnectionState.CONNECTED;

               eventListener.onConnectedToRoom(joinedRoomInfo);
               // The room id is also stored as the stream id on the shared connection model.
               VoipRepository.instance.getConnectionModel().setStreamId(joinedRoomInfo.roomId);
               // room join success. connect to websocket channel
               signalingClient.register(joinedRoomInfo.webSocketUrl, joinedRoomInfo.webSocketToken, joinedRoomInfo.roomId, joinedRoomInfo.clientId);
           }
        });
    }

    private void reportError(final int errorCode, final String errorMessage) {
        BaseLog.e(VoipRepository.instance.getLogKey()+" DorvitroRTCClient reportError "+errorCode+" errorMessage="+errorMessage);

        // Only the first error reaches the listener; later ones are only logged until
        // connectSignaling or closeConnection moves the state out of ERROR.
        if (connectionState != ConnectionState.ERROR) {
            connectionState = ConnectionState.ERROR;
            eventListener.onSignalingError(errorCode, errorMessage);
        }
    }

    // Put a |key|->|value| mapping in |json|.
    private static void putJson(JSONObject json, String key, Object value) {
        try {
            // Failures are rethrown as the unchecked VoipException, which no caller here catches,
            // so it propagates out of the posted job.
            json.put(key, value);
        } catch (JSONException e) {
            throw new VoipException(e.getMessage());
        }
    }

    // Converts a Java candidate to a JSONObject.
    private JSONObject candidateToJson(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        putJson(json, "label", candidate.sdpMLineIndex);
        putJson(json, "id", candidate.sdpMid);
        putJson(json, "candidate", candidate.sdp);
        return json;
    }

    /**
     * Same three fields as candidateToJson, but in a room-server request object whose sdp setter
     * takes the place of the candidate key.
     */
    private RequestVoipCandidate candidateToRequest(IceCandidate candidate) {
        RequestVoipCandidate candidateRequest = new RequestVoipCandidate();
        candidateRequest.setLabel(candidate.sdpMLineIndex);
        candidateRequest.setId(candidate.sdpMid);
        candidateRequest.setSdp(candidate.sdp);
        return candidateRequest;
    }

    // Converts a JSON candidate to a Java object.
    IceCandidate jsonToCandidate(JSONObject json) throws JSONException {
        // Reads the keys written by candidateToJson; arguments follow IceCandidate(sdpMid,
        // sdpMLineIndex, sdp).
        String id = json.getString("id");
        int label = json.getInt("label");
        String candidate = json.getString("candidate");
        return new IceCandidate(id, label, candidate);
    }



}
