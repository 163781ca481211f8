/*
 * Joins a WebRTC call room over HTTP, then posts leave and signaling messages for that room, and
 * reports every outcome through the SignalingListener given at construction. joinRoom or
 * joinNewRoom posts the join request, and a successful response is parsed on a new background
 * thread by parseJoinResponse. That method pulls out the room and client ids, any offer SDP and
 * candidates already queued for a joining peer, and the ICE servers, fetching TURN servers over
 * HTTP when none are configured. The roomId field is shared state: it is set by the join path and
 * read by leave and sendMessage, so those two need a join to have run first.
 */
package com.dorvitro.messenger.mvoip.service.channel;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.api.VoipApi;
import com.dorvitro.messenger.data.api.request.RequestVoipLeave;
import com.dorvitro.messenger.data.api.request.RequestVoipMessage;
import com.dorvitro.messenger.mvoip.VoipException;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.service.channel.model.JoinedRoomInfo;
import com.dorvitro.messenger.mvoip.service.rtc.listener.SignalingListener;
import com.dorvitro.messenger.mvoip.util.DorvitroAsyncHttpUrlConnect;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Failures from the join request, response parsing, the TURN fetch, leave and send all go to
 * listener.onChannelError; only a complete parse reaches onRoomJoined.
 */
public class VoipRoomClient {
    /**
     * Set by joinRoom before the request and set again from the join response; leave and
     * sendMessage use it as the path id, so it is null until one of those runs.
     */
    private String roomId;
    /**
     * Stored from the join response only; nothing else in this class reads it.
     */
    private String clientId;

    private SignalingListener listener;
    private final VoipApi voipApi = DataComponent.getVoipApi();

    private final Timer timer = new Timer();

    public VoipRoomClient(SignalingListener listener) {
        this.listener = listener;
    }

    /**
     * Stores roomId straight away, so leave and sendMessage can target this room while the join is
     * still in flight. The response is then handled in three ways: header.isSuccessful true goes
     * on to background parsing; a header with isSuccessful false passes its resultCode and
     * resultMessage to the listener; a body without a header is reported as an internal error.
     */
    public void joinRoom(String roomId, String param) {
        BaseLog.i(VoipRepository.instance.getLogKey() +"join roomId:" + roomId + ", param:" + param);

        this.roomId = roomId;

        String url = buildRoomJoinUrl(roomId);

        DorvitroAsyncHttpUrlConnect req = new DorvitroAsyncHttpUrlConnect("POST", url, param, new DorvitroAsyncHttpUrlConnect.ResponseListener() {
            @Override
            public void onError(String error) {
                BaseLog.e(VoipRepository.instance.getLogKey() +"join error:" + error);

                // Network failures carry no server code, so the fixed -888999 code is passed, as
                // in the other local failure paths.
                listener.onChannelError(-888999, "requestJoinRoom network error : " + error);
            }

            @Override
            public void onSuccess(String response) {
               try {
                    int errorCode = -1;
                    String errorMessage = "";
                    JSONObject roomJson = new JSONObject(response);

                    if (roomJson.has("header")) {
                        boolean isSuccessful = roomJson.getJSONObject("header").getBoolean("isSuccessful");
                        if (isSuccessful) { // reveice success
                            BaseLog.i(VoipRepository.instance.getLogKey() +" join, success");
                            // Parsing is moved off this callback because it may make a blocking
                            // TURN request; returning here skips the error report below.
                            parseJoinResponseAsync(response);
                            return;
                        } else { // requst join room error
                            errorCode = roomJson.getJSONObject("header").getInt("resultCode");
                            errorMessage = roomJson.getJSONObject("header").getString("resultMessage");
                        }
                    } else {
                        errorCode = -888999;
                        errorMessage = "requestJoinRoom WEBRTC_INTERNAL_ERROR error";
                    }

                    BaseLog.e(VoipRepository.instance.getLogKey() +" join error:" + errorMessage + "(code:" + errorCode + ")");
                    listener.onChannelError(errorCode, errorMessage);

                } catch (JSONException e) {
                    // Also covers a header missing isSuccessful, resultCode or resultMessage,
                    // since the getters throw rather than return defaults.
                    listener.onChannelError(-888999, "requestJoinRoom JSONException " + e.getMessage());
                }
            }
        });

        req.send();
    }

    /**
     * Same flow as joinRoom, but the URL has no room id and roomId is not set up front, so the
     * room comes only from the join response.
     */
    public void joinNewRoom(String param) {
        BaseLog.i(VoipRepository.instance.getLogKey() +"join param:" + param);

        String url = buildJoinUrl();
        DorvitroAsyncHttpUrlConnect req = new DorvitroAsyncHttpUrlConnect("POST", url, param, new DorvitroAsyncHttpUrlConnect.ResponseListener() {
            @Override
            public void onError(String error) {
                BaseLog.e(VoipRepository.instance.getLogKey() +" join error:" + error);

                listener.onChannelError(-888999, "requestJoinRoom network error : " + error);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    int errorCode = -1;
                    String errorMessage = "";
                    JSONObject roomJson = new JSONObject(response);

                    if (roomJson.has("header")) {
                        boolean isSuccessful = roomJson.getJSONObject("header").getBoolean("isSuccessful");
                        if (isSuccessful) { // reveice success
                            BaseLog.i(VoipRepository.instance.getLogKey() +"join success ");
                            parseJoinResponseAsync(response);
                            return;
                        } else { // requst join room error
                            errorCode = roomJson.getJSONObject("header").getInt("resultCode");
                            errorMessage = roomJson.getJSONObject("header").getString("resultMessage");
                        }
                    } else {
                        errorCode = -888999;
                        errorMessage = "requestJoinRoom WEBRTC_INTERNAL_ERROR error";
                    }

                    BaseLog.e(VoipRepository.instance.getLogKey() +" join error:" + errorMessage + "(code:" + errorCode + ")");
                    listener.onChannelError(errorCode, errorMessage);

                } catch (JSONException e) {
                    listener.onChannelError(-888999, "requestJoinRoom JSONException " + e.getMessage());
                }
            }
        });

        req.send();
    }

    public void leave(RequestVoipLeave requestVoipLeave) {
        BaseLog.i(VoipRepository.instance.getLogKey() +"leave param:" + requestVoipLeave.toString());

        // Uses whatever roomId the last join left; ignoreElement drops the response body, so
        // success only logs while a failure becomes a channel error.
        voipApi.voipLeave(roomId, requestVoipLeave)
                .ignoreElement()
                .subscribe(VoipRoomClient::onLeaveSuccess, this::onLeaveFailure);
    }

    private static void onLeaveSuccess() {
        BaseLog.i(VoipRepository.instance.getLogKey() +" leave success");
    }

    private void onLeaveFailure(Throwable throwable) {
        listener.onChannelError(-888999, "leave onFail:" + throwable.getMessage());
    }

    public void sendMessage(RequestVoipMessage requestVoipMessage) {
        BaseLog.i(VoipRepository.instance.getLogKey() +"message param:" + requestVoipMessage.toString());

        // Sends to the current roomId like leave; the body is discarded and only a failure reaches
        // the listener.
        voipApi.voipMessage(roomId, requestVoipMessage)
            .ignoreElement()
            .subscribe(VoipRoomClient::onMessageSuccess, this::onMessageFailure);
    }

    private static void onMessageSuccess() {
        BaseLog.i(VoipRepository.instance.getLogKey() +" message success ");
    }

    private void onMessageFailure(Throwable throwable) {
        listener.onChannelError(-888999, "message onFail:" + throwable.getMessage());
    }

    private String buildJoinUrl() {
        // Posting here without a room id lets the server pick the room, which parseJoinResponse
        // then reads back.
        return HttpClientFactory.getBaseUrl() + "/messenger/v1/api/webrtc/join";
    }

    private String buildRoomJoinUrl(String roomId) {
        return HttpClientFactory.getBaseUrl() + "/messenger/v1/api/webrtc/join/" + roomId;
    }

    /**
     * Starts a new thread for each successful join, so onRoomJoined and onChannelError from
     * parsing are called on that thread, not the one that delivered the HTTP response.
     */
    private void parseJoinResponseAsync(String roomHttpResponse) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                parseJoinResponse(roomHttpResponse);
            }
        };
        thread.start();
    }

    /**
     * Expects result.content to hold room_id, client_id, wss_url, wss_post_url, is_initiator and
     * pc_config; a missing key throws JSONException and is reported, and onRoomJoined is not
     * called.
     */
    private void parseJoinResponse(String roomHttpResponse) {
        try {

            JSONObject roomJson = new JSONObject(roomHttpResponse);
            JSONObject roomJsonContent =  roomJson.getJSONObject("result").getJSONObject("content");

            String roomId = roomJsonContent.getString("room_id");
            String clientId = roomJsonContent.getString("client_id");

            // Overwrites the ids, so for joinRoom the server's room_id replaces the one passed in.
            this.roomId = roomId;
            this.clientId = clientId;

            String wssUrl = roomJsonContent.getString("wss_url");
            String wssPostUrl = roomJsonContent.getString("wss_post_url");

            boolean isInitiator = roomJsonContent.getBoolean("is_initiator");


            // An initiator gets null for both of these, while a joiner always gets a list, empty
            // if no candidates were queued.
            SessionDescription remoteSdp = null;
            List<IceCandidate> iceCandidates = null;
            if (!isInitiator) {
                boolean receiveSdp = false;
                iceCandidates = new ArrayList<>();
                // The messages field is a JSON array encoded as a string, and each element is
                // itself a JSON object encoded as a string, so both levels are parsed again from
                // text.
                String messagesString = roomJsonContent.getString("messages");
                JSONArray messages = new JSONArray(messagesString);
                for (int i = 0; i < messages.length(); ++i) {
                    String messageString = messages.getString(i);
                    JSONObject message = new JSONObject(messageString);
                    String messageType = message.getString("type");

                    BaseLog.d(VoipRepository.instance.getLogKey(), "GAE->C #" + i + " : " + messageString);
                    // Only "offer" becomes the remote SDP; if several offers arrive, the last one
                    // wins.
                    if (messageType.equals("offer")) {
                        SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(messageType);
                        remoteSdp = new SessionDescription(type, message.getString("sdp"));
                        receiveSdp = true;
                    } else if (messageType.equals("candidate")) {
                        // Candidate messages map id to sdpMid, label to the m-line index and
                        // candidate to the SDP line, in the IceCandidate constructor order.
                        IceCandidate iceCandidate = new IceCandidate(message.getString("id"),
                                message.getInt("label"),
                                message.getString("candidate"));
                        iceCandidates.add(iceCandidate);
                    } else {
                        BaseLog.e(VoipRepository.instance.getLogKey() +"roomHttpResponseParse Unknown messageType : " + messageString);
                    }
                }

                // A joiner with no offer still continues and reports the join with a null remote
                // SDP.
                if(!receiveSdp) {
                    BaseLog.i(VoipRepository.instance.getLogKey() +" join receive sdp is null");
                }
            }

            if(isInitiator) {
                AnalyticsHolder.logScreenWithParam(Screen.VOIPMakeCall, roomId);
            } else {
                AnalyticsHolder.logScreenWithParam(Screen.VOIPReceiveCall, roomId);
            }

            // Set when any URL starts with exactly "turn:"; a "turns:" URL does not match, because
            // its fifth character is "s". The break leaves only the URL loop, so every server is
            // still logged.
            boolean isTurnExist = false;
            String pcConfig = roomJsonContent.getString("pc_config");
            List<PeerConnection.IceServer> iceServers = parseIceServers(pcConfig);
            for(PeerConnection.IceServer iceServer : iceServers) {
                BaseLog.i(VoipRepository.instance.getLogKey() +"IceServer: " + iceServer);
                for (String url : iceServer.urls) {
                    if (url.startsWith("turn:")) {
                        isTurnExist = true;
                        break;
                    }
                }
            }

            //Turn 설정이 되어있지 않을 시
            if(!isTurnExist) {
                // optString yields an empty string for a missing key, so a response without
                // ice_server_url skips the fetch instead of throwing.
                if(!roomJsonContent.optString("ice_server_url").isEmpty()) {
                    String turnUrl = roomJsonContent.getString("ice_server_url");
                    List<PeerConnection.IceServer> turnServers = fetchTurnServers(turnUrl);

                    for(PeerConnection.IceServer turnServer : turnServers) {
                        BaseLog.i(VoipRepository.instance.getLogKey() +"TurnServer: " + turnServer);
                        // Fetched TURN entries are added after the pc_config servers, so the list
                        // keeps that order.
                        iceServers.add(turnServer);
                    }
                }
            }

            JoinedRoomInfo joinedRoomInfo = new JoinedRoomInfo(iceServers, isInitiator, roomId, clientId, wssUrl, wssPostUrl,
                    remoteSdp, iceCandidates);

            listener.onRoomJoined(joinedRoomInfo);

        } catch (JSONException e) {
            // The non-200 VoipException thrown by fetchTurnServers lands in the third catch below,
            // separately from read failures reported as IOException.
            listener.onChannelError(-888999, "Room JSON parsing error: " + e.toString());
        } catch (IOException e) {
            listener.onChannelError(-888999, "Room IO error: " + e.toString());
        } catch (VoipException e) {
            listener.onChannelError(-888999, "Room IO error with request: " + e.toString());
        }
    }

    /**
     * Makes a blocking request, so it must stay off the main thread; the 5000 ms connect and read
     * timeouts bound the wait.
     */
    private List<PeerConnection.IceServer> fetchTurnServers(String ice) throws IOException, JSONException {
        List<PeerConnection.IceServer> turnServers = new ArrayList<>();
        BaseLog.i(VoipRepository.instance.getLogKey() +"RoomParamFetcher Request TURN from: " + ice);

        HttpURLConnection connection = (HttpURLConnection) new URL(ice).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("REFERER", "https://appr.tc");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);

        String response;
        try {
            // Any status other than 200 fails the join rather than continuing without TURN.
            if (connection.getResponseCode() != 200) {
                throw new VoipException("Non-200 response when requesting TURN server from " + ice + " : "
                        + connection.getHeaderField(null));
            }

            InputStream responseStream = connection.getInputStream();
            response = readStream(responseStream);
        } finally {
            // Runs whether reading succeeds or throws, so the connection is released before the
            // JSON parsing below.
            connection.disconnect();
        }


        JSONObject responseJSON = new JSONObject(response);
        JSONArray iceServers = responseJSON.getJSONArray("iceServers");

        for (int i = 0; i < iceServers.length(); ++i) {
            JSONObject server = iceServers.getJSONObject(i);
            JSONArray turnUrls = server.getJSONArray("urls");
            // Missing username or credential becomes an empty string, so the builder never gets
            // null.
            String username = server.has("username") ? server.getString("username") : "";
            String credential = server.has("credential") ? server.getString("credential") : "";

            // Builds one IceServer per URL, each sharing the entry's username and credential; an
            // entry with two URLs gives two servers.
            for (int j = 0; j < turnUrls.length(); j++) {
                String turnUrl = turnUrls.getString(j);
                PeerConnection.IceServer turnServer =
                        PeerConnection.IceServer.builder(turnUrl)
                                .setUsername(username)
                                .setPassword(credential)
                                .createIceServer();

                turnServers.add(turnServer);
            }
        }

        BaseLog.i(VoipRepository.instance.getLogKey() +"RoomParamFetcher Request TURN turnServers size:" + turnServers.size());
        return turnServers;
    }

    /**
     * Reads urls as a single string per entry and sets only a password, so pc_config servers carry
     * no username.
     */
    private List<PeerConnection.IceServer> parseIceServers(String pcConfig) throws JSONException {
        JSONObject json = new JSONObject(pcConfig);
        JSONArray servers = json.getJSONArray("iceServers");
        List<PeerConnection.IceServer> ret = new ArrayList<>();
        for (int i = 0; i < servers.length(); ++i) {
            JSONObject server = servers.getJSONObject(i);
            String url = server.getString("urls");
            String credential = server.has("credential") ? server.getString("credential") : "";
            PeerConnection.IceServer turnServer = PeerConnection.IceServer.builder(url)
                    .setPassword(credential)
                    .createIceServer();

            ret.add(turnServer);
        }
        return ret;
    }

    private static String readStream(InputStream stream) {
        // The \A delimiter matches only at the start of input, so the first token is the whole
        // stream; an empty stream returns "", which then fails JSON parsing in the caller.
        Scanner s = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
