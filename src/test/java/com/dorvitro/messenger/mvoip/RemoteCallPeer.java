/*
 * Plays the other member's phone in call tests. signIn posts the sign-in form and keeps the
 * session cookie for every later REST call. call and answer both go through joined, which stores
 * the room, client id and initiator flag, builds a peer connection with one audio track, and opens
 * and registers the room socket. The caller then posts its offer to the room server. The callee
 * takes the offer and candidates from the join response or from the socket, answers over the
 * socket, and applies the buffered candidates. Socket frames arrive on OkHttp's thread, where
 * answers and candidates are applied and every message is queued for awaitMessage. The
 * synchronized methods guard the candidate buffer shared by both threads.
 */
package com.dorvitro.messenger.mvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Test support: the other member's phone in a call. It talks to the stand-in server as a client of
 * the same protocol does (REST with its own session, the room's signalling socket), negotiates
 * with the org.webrtc stand-in the app uses too, and keeps every message its socket receives.
 */
final class RemoteCallPeer implements PeerConnection.Observer {

    /**
     * Also read by other test classes in the package.
     */
    static final String HOST = "acme.service.example";
    /**
     * REST paths such as join, message/<room> and room/<room> are appended to this base.
     */
    private static final String API = "https://" + HOST + "/messenger/v1/api/webrtc/";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Used for REST calls and the room socket. Redirects are not followed, so a redirect response
     * comes back as it is instead of being chased.
     */
    private final OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
    final String memberId;
    private final String cookie;
    /**
     * opponentId is set by call or answer. roomId, clientId and initiator are set by joined from
     * the join response.
     */
    private String opponentId;
    String roomId;
    private String clientId;
    private boolean initiator;
    private WebSocket socket;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Remote candidates held until a remote description exists. They are added by
     * addPendingCandidates.
     */
    private final List<IceCandidate> pendingRemoteCandidates = new ArrayList<>();
    /**
     * Written from WebRTC's callback thread and read by the test thread, hence volatile.
     */
    private volatile PeerConnection.IceConnectionState iceState = PeerConnection.IceConnectionState.NEW;
    /** The messages the socket received ("msg" of each frame, parsed). */
    final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    /** Runs while this phone waits, so that the app under test keeps running meanwhile. */
    private final Runnable meanwhile;

    /**
     * Instances come only from signIn, which supplies the session cookie.
     */
    private RemoteCallPeer(String memberId, String cookie, Runnable meanwhile) {
        this.memberId = memberId;
        this.cookie = cookie;
        this.meanwhile = meanwhile;
    }

    /** Signs in on the stand-in's sign-in page, as the member's browser would. */
    static RemoteCallPeer signIn(String user, String password, String memberId, Runnable meanwhile) throws IOException {
        // Redirects are not followed, so the 302 and its Set-Cookie header can be read.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        Request post = new Request.Builder().url("https://" + HOST + "/auth/mobile/aos/signin")
                .post(new FormBody.Builder().add("nextUrl", "/messenger").add("username", user).add("password", password).build())
                .build();
        try (Response response = browser.newCall(post).execute()) {
            assertEquals("sign-in redirects to finalize", 302, response.code());
            // The cookie is cut at its first ';', keeping name=value and dropping the attributes.
            // The header must therefore contain a ';'.
            String setCookie = response.header("Set-Cookie");
            return new RemoteCallPeer(memberId, setCookie.substring(0, setCookie.indexOf(';')), meanwhile);
        }
    }

    /** Makes a voice call: a new room with the opponent; the offer and candidates go to the room server. */
    String call(String opponentId) throws Exception {
        // The caller's join names itself as sender and the opponent as receiver, without video.
        this.opponentId = opponentId;
        JSONObject join = post("join", new JSONObject().put("opponentId", opponentId).put("sender", memberId)
                .put("receiver", opponentId).put("video", false));
        joined(join);
        // The offer is posted only after joined has registered the socket, so the answer can come
        // back over it.
        negotiateAsCaller();
        return roomId;
    }

    /** Answers the call in the room: joins it, takes the caller's offer and answers over the socket. */
    void answer(String roomId, String callerId) throws Exception {
        this.opponentId = callerId;
        // Roles stay as the caller sees them: the caller is the sender and this member is the
        // receiver.
        JSONObject join = post("join/" + roomId, new JSONObject().put("opponentId", callerId).put("sender", callerId)
                .put("receiver", memberId).put("video", false));
        joined(join);
        // "messages" is a string holding a JSON array. Each element is itself a JSON object
        // encoded as a string.
        JSONArray messages = new JSONArray(join.getString("messages"));
        SessionDescription offer = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = new JSONObject(messages.getString(i));
            if (message.getString("type").equals("offer")) {
                offer = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
            } else if (message.getString("type").equals("candidate")) {
                // No remote description exists yet, so candidates found in the join response are
                // buffered.
                pendingRemoteCandidates.add(new IceCandidate(message.getString("id"), message.getInt("label"), message.getString("candidate")));
            }
        }
        if (offer == null) {
            // The caller's offer went out after this join: it comes over the socket.
            offer = new SessionDescription(SessionDescription.Type.OFFER, awaitMessage("offer", 10).getString("sdp"));
        }
        // The order matters: remote offer, then answer created and set locally, then sent.
        // Buffered candidates are added only once the remote description is set.
        setDescription(offer, false);
        SessionDescription answer = createDescription(false);
        setDescription(answer, true);
        sendOverSocket(new JSONObject().put("type", "answer").put("sdp", answer.description));
        addPendingCandidates();
    }

    /** Hangs up: the room server tells the other member ("bye"). */
    void leave() throws Exception {
        // The initiator is the caller, so sender and receiver are chosen to keep the caller as
        // sender whichever side leaves.
        post("leave/" + roomId, new JSONObject().put("opponentId", opponentId).put("sender", initiator ? memberId : opponentId)
                .put("receiver", initiator ? opponentId : memberId).put("type", "close"));
    }

    /** Whether the room server still offers the room to its callee. */
    boolean roomOpen(String roomId) throws Exception {
        // The server's "result" flag.
        return get("room/" + roomId).getBoolean("result");
    }

    PeerConnection.IceConnectionState iceState() {
        return iceState;
    }

    /** The next message of the type the socket received, within the time. */
    JSONObject awaitMessage(String type, long seconds) throws InterruptedException {
        // A wall-clock deadline. Each pass runs meanwhile and then polls the queue for up to 20
        // ms.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (System.currentTimeMillis() < end) {
            meanwhile.run();
            JSONObject message = received.poll(20, TimeUnit.MILLISECONDS);
            // Messages of other types are taken off the queue and dropped, so a later wait cannot
            // see them.
            if (message != null && type.equals(message.optString("type"))) {
                return message;
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("no " + type + " message reached " + memberId);
        return null;
    }

    void close() {
        // Each part exists only if this peer got as far as joining a room, so each is checked
        // before it is closed.
        if (socket != null) {
            socket.close(1000, null);
        }
        if (peerConnection != null) {
            peerConnection.dispose();
        }
        if (factory != null) {
            factory.dispose();
        }
    }

    // ------------------------------------------------------------------------------------ setup

    private void joined(JSONObject join) throws Exception {
        // Reads the room and client ids and the initiator flag, which the socket registration and
        // later messages use.
        roomId = join.getString("room_id");
        clientId = join.getString("client_id");
        initiator = join.getBoolean("is_initiator");
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(new ContextWrapper(null))
                .createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // An empty ICE server list. This peer is the observer of the connection's state and
        // candidates.
        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), this);
        // A local audio stream, so the descriptions carry audio.
        MediaStream stream = factory.createLocalMediaStream("REMOTE");
        AudioTrack audio = factory.createAudioTrack("REMOTEa0", factory.createAudioSource(new MediaConstraints()));
        stream.addTrack(audio);
        peerConnection.addStream(stream);
        // The socket opens last, since onOpen's register frame needs the roomId and clientId set
        // above.
        openSocket(join.getString("wss_url"));
    }

    private void negotiateAsCaller() throws Exception {
        SessionDescription offer = createDescription(true);
        setDescription(offer, true);
        // The caller's offer goes through the room server's REST path, addressed to the opponent.
        post("message/" + roomId, new JSONObject().put("type", "offer").put("sdp", offer.description).put("receiver", opponentId));
    }

    private void openSocket(String url) throws InterruptedException {
        // Released when the socket opens and its register frame has been sent.
        CountDownLatch open = new CountDownLatch(1);
        socket = http.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Registers this client in the room, so frames for the room reach this socket.
                webSocket.send("{\"cmd\":\"register\",\"roomid\":\"" + roomId + "\",\"clientid\":\"" + clientId + "\"}");
                open.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    // Each frame wraps the signalling message as a JSON string in "msg". An empty
                    // "msg" is skipped.
                    String msg = new JSONObject(text).getString("msg");
                    if (!msg.isEmpty()) {
                        onSignallingMessage(new JSONObject(msg));
                    }
                } catch (JSONException e) {
                    // A frame that does not parse raises an exception on OkHttp's thread.
                    throw new IllegalStateException("bad frame: " + text, e);
                }
            }
        });
        // Fails the test if the socket has not opened within 10 seconds.
        assertTrue("the room socket opens", open.await(10, TimeUnit.SECONDS));
    }

    /**
     * Runs on the socket thread. The lock is shared with addPendingCandidates, which the test
     * thread calls.
     */
    private synchronized void onSignallingMessage(JSONObject message) throws JSONException {
        String type = message.optString("type");
        // Only the caller applies an answer; a callee ignores any answer it receives.
        if (type.equals("answer") && initiator) {
            setDescription(new SessionDescription(SessionDescription.Type.ANSWER, message.getString("sdp")), false);
            addPendingCandidates();
        } else if (type.equals("candidate")) {
            IceCandidate candidate = new IceCandidate(message.getString("id"), message.getInt("label"), message.getString("candidate"));
            // Candidates that arrive before the remote description are buffered.
            if (peerConnection.getRemoteDescription() == null) {
                pendingRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        }
        // Every parsed message is queued, including the ones acted on above, so tests can await
        // any type.
        received.add(message);
    }

    private synchronized void addPendingCandidates() {
        // Adds and then clears the buffered candidates, so each is added once.
        for (IceCandidate candidate : pendingRemoteCandidates) {
            peerConnection.addIceCandidate(candidate);
        }
        pendingRemoteCandidates.clear();
    }

    // ----------------------------------------------------------------------------- negotiation

    private SessionDescription createDescription(boolean offer) throws InterruptedException {
        // Blocks on the Result until the create callback arrives, then returns the description.
        Result result = new Result();
        MediaConstraints constraints = new MediaConstraints();
        // Asks for audio to be received in both the offer and the answer.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (offer) {
            peerConnection.createOffer(result, constraints);
        } else {
            peerConnection.createAnswer(result, constraints);
        }
        return result.await();
    }

    private void setDescription(SessionDescription sdp, boolean local) {
        Result result = new Result();
        if (local) {
            peerConnection.setLocalDescription(result, sdp);
        } else {
            peerConnection.setRemoteDescription(result, sdp);
        }
        // An interrupted wait sets the thread's interrupt flag again and returns.
        try {
            result.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Turns WebRTC's SDP callbacks into a blocking wait: any of the four callbacks releases the
     * latch. Set operations leave sdp null, and failures store the error.
     */
    private static final class Result implements SdpObserver {
        private final CountDownLatch done = new CountDownLatch(1);
        private SessionDescription sdp;
        private String error;

        SessionDescription await() throws InterruptedException {
            // Fails the test on a 10-second timeout or on a stored error.
            assertTrue("negotiation step finishes", done.await(10, TimeUnit.SECONDS));
            if (error != null) {
                fail(error);
            }
            return sdp;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            this.sdp = sdp;
            done.countDown();
        }

        @Override
        public void onSetSuccess() {
            done.countDown();
        }

        @Override
        public void onCreateFailure(String error) {
            this.error = error;
            done.countDown();
        }

        @Override
        public void onSetFailure(String error) {
            this.error = error;
            done.countDown();
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // Kept for iceState(), which tests poll for CONNECTED.
        iceState = newState;
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    /** The caller's candidates go to the room server, the callee's over the socket. */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            JSONObject message = new JSONObject().put("type", "candidate").put("label", candidate.sdpMLineIndex)
                    .put("id", candidate.sdpMid).put("candidate", candidate.sdp);
            // The caller posts candidates to the room server with the receiver; the callee sends
            // them over the socket.
            if (initiator) {
                post("message/" + roomId, message.put("receiver", opponentId));
            } else {
                sendOverSocket(message);
            }
        } catch (Exception e) {
            // onIceCandidate cannot throw checked exceptions, so they are wrapped.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    // -------------------------------------------------------------------------------------- wire

    private void sendOverSocket(JSONObject message) throws JSONException {
        // Frames sent on the socket wrap the message as a JSON string under "msg", with cmd
        // "send".
        socket.send(new JSONObject().put("cmd", "send").put("msg", message.toString()).toString());
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        // JSON bodies go through content, which adds the cookie and checks the server's success
        // flag.
        return content(new Request.Builder().url(API + path).post(RequestBody.create(JSON, body.toString())));
    }

    private JSONObject get(String path) throws IOException, JSONException {
        return content(new Request.Builder().url(API + path).get());
    }

    private JSONObject content(Request.Builder request) throws IOException, JSONException {
        // Every REST call carries this member's session cookie.
        try (Response response = http.newCall(request.header("Cookie", cookie).build()).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            // The envelope's header.isSuccessful must be true; otherwise the request and body
            // appear in the failure.
            assertTrue(request + ": " + body, body.getJSONObject("header").getBoolean("isSuccessful"));
            // Callers get only result.content of the envelope.
            return body.getJSONObject("result").getJSONObject("content");
        }
    }
}
