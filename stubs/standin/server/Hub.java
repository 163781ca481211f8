/*
 * Stand-in for the app's servers (not the real service): the websockets of the local stand-in
 * server. Members' sockets (/messenger/ws/{tenantId}/{memberId}?token=) get the frames of what REST
 * calls change; VoIP rooms relay offers, answers and candidates between their two members over
 * the room's signalling socket.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class Hub {

    private final State state;
    /** Open member sockets by "tenantId/memberId". */
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    /** Members whose status each socket subscribed to. */
    private final Map<WebSocket, Set<String>> subscriptions = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();

    Hub(State state) {
        this.state = state;
    }

    static JsonObject frame(String type, String action, JsonElement content) {
        JsonObject f = new JsonObject();
        f.addProperty("type", type);
        f.addProperty("action", action);
        if (content != null) {
            f.add("content", content);
        }
        return f;
    }

    /** Closes every member socket with the code given (1001, going away, as a server restarting does). */
    void dropMemberSockets(int code, String reason) {
        synchronized (state) {
            for (List<WebSocket> list : sockets.values()) {
                for (WebSocket ws : list) {
                    ws.close(code, reason);
                }
            }
        }
    }

    /** Sends the frame to every socket of the member. Call with the state lock held. */
    void send(State.Tenant t, String memberId, JsonObject frame) {
        List<WebSocket> list = sockets.get(t.id + "/" + memberId);
        if (list != null) {
            String text = Http.GSON.toJson(frame);
            for (WebSocket ws : list) {
                ws.send(text);
            }
        }
    }

    interface FrameFor {
        JsonObject frame(State.Member viewer);
    }

    /** Sends each given member a frame built for that member. */
    void sendEach(State.Tenant t, Iterable<String> memberIds, FrameFor frameFor) {
        for (String id : new ArrayList<>(toList(memberIds))) {
            State.Member m = t.members.get(id);
            if (m != null) {
                send(t, id, frameFor.frame(m));
            }
        }
    }

    private static List<String> toList(Iterable<String> ids) {
        List<String> out = new ArrayList<>();
        ids.forEach(out::add);
        return out;
    }

    void channelLog(State.Tenant t, State.Channel c, State.Log log, String action) {
        sendEach(t, c.members, viewer -> {
            JsonObject f = frame("channelLog", action, t.logJson(log, viewer));
            List<State.Log> one = new ArrayList<>();
            one.add(log);
            f.add("references", t.originalLogRefs(one, viewer));
            return f;
        });
    }

    /**
     * The other members' phones get a push (FCM data, held by member id) of a message sent to the
     * channel, unless the member turned the channel's push off.
     */
    void messagePush(State.Tenant t, State.Channel c, State.Log log, State.Member sender) {
        for (String memberId : c.members) {
            if (memberId.equals(sender.id) || "off".equals(c.preferences(memberId).get("notification").get("push"))) {
                continue;
            }
            int badge = 0;
            for (State.Channel other : t.channels.values()) {
                badge += other.has(memberId) ? other.unreadCount(memberId) : 0;
            }
            JsonObject push = new JsonObject();
            push.addProperty("title", c.title.isEmpty() ? sender.name : c.title);
            push.addProperty("body", log.text);
            push.addProperty("message", log.text);
            push.addProperty("channelId", c.id);
            push.addProperty("senderId", sender.id);
            push.addProperty("senderName", sender.name);
            push.addProperty("tenantId", t.id);
            push.addProperty("messengerCategory", "channel.log");
            push.addProperty("seq", String.valueOf(log.seq));
            push.addProperty("sentAt", String.valueOf(log.sentAt));
            push.addProperty("unreadCount", String.valueOf(c.unreadCount(memberId)));
            push.addProperty("mentionCount", String.valueOf(c.mentionCount(memberId)));
            push.addProperty("badgeCount", String.valueOf(badge));
            state.pushes.computeIfAbsent(memberId, k -> new ArrayList<>()).add(push);
        }
    }

    void channel(State.Tenant t, State.Channel c, String action, Iterable<String> to) {
        sendEach(t, to, viewer -> frame("channel", action, t.channelJson(c, viewer)));
    }

    void member(State.Tenant t, State.Member m) {
        JsonObject f = frame("member", "update", t.memberJson(m));
        for (State.Member other : t.members.values()) {
            send(t, other.id, f);
        }
    }

    private void memberStatus(State.Tenant t, State.Member m) {
        JsonObject content = new JsonObject();
        content.addProperty("memberId", m.id);
        content.addProperty("memberStatus", m.status);
        JsonObject f = frame("memberStatus", "update", content);
        String text = Http.GSON.toJson(f);
        for (Map.Entry<WebSocket, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(t.id + "/" + m.id)) {
                e.getKey().send(text);
            }
        }
    }

    // ------------------------------------------------------------ member sockets

    /** GET /messenger/ws/{tenantId}/{memberId}?token= */
    MockResponse upgrade(Http req) {
        State.Tenant t = state.tenantByHost(req.host);
        String token = req.query("token");
        State.Session s = token == null ? null : state.accessTokens.get(token);
        if (t == null || s == null || s.tenant != t || !t.id.equals(req.seg(2)) || !s.member.id.equals(req.seg(3))) {
            return Http.status(401, "invalid websocket token");
        }
        return new MockResponse().withWebSocketUpgrade(new MemberSocket(t, s.member));
    }

    private final class MemberSocket extends WebSocketListener {
        private final State.Tenant tenant;
        private final State.Member member;

        MemberSocket(State.Tenant tenant, State.Member member) {
            this.tenant = tenant;
            this.member = member;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (state) {
                sockets.computeIfAbsent(tenant.id + "/" + member.id, k -> new ArrayList<>()).add(ws);
                subscriptions.put(ws, new HashSet<>());
                if (!"ACTIVE".equals(member.status)) {
                    member.status = "ACTIVE";
                    memberStatus(tenant, member);
                }
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            synchronized (state) {
                if ("ping".equals(type)) {
                    ws.send(Http.GSON.toJson(frame("pong", "pong", null)));
                } else if ("memberStatus".equals(type) && msg.has("content")) {
                    String action = msg.has("action") ? msg.get("action").getAsString() : "";
                    Set<String> subs = subscriptions.computeIfAbsent(ws, k -> new HashSet<>());
                    for (JsonElement id : msg.getAsJsonArray("content")) {
                        State.Member m = tenant.members.get(id.getAsString());
                        if (m == null) {
                            continue;
                        }
                        if ("subscribe".equals(action)) {
                            subs.add(tenant.id + "/" + m.id);
                            JsonObject content = new JsonObject();
                            content.addProperty("memberId", m.id);
                            content.addProperty("memberStatus", m.status);
                            ws.send(Http.GSON.toJson(frame("memberStatus", "update", content)));
                        } else if ("unsubscribe".equals(action)) {
                            subs.remove(tenant.id + "/" + m.id);
                        }
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            gone(ws);
        }

        private void gone(WebSocket ws) {
            synchronized (state) {
                List<WebSocket> list = sockets.get(tenant.id + "/" + member.id);
                subscriptions.remove(ws);
                if (list != null && list.remove(ws) && list.isEmpty()) {
                    member.status = "OFFLINE";
                    member.lastOnlineAt = System.currentTimeMillis();
                    memberStatus(tenant, member);
                }
            }
        }
    }

    // ------------------------------------------------------------ VoIP rooms

    static final class Room {
        String id;
        State.Tenant tenant;
        String callerId;
        String calleeId;
        boolean video;
        boolean started;
        boolean closed;
        /** clientId -> memberId */
        final Map<String, String> clients = new LinkedHashMap<>();
        /** memberId -> registered signalling socket */
        final Map<String, WebSocket> signalling = new HashMap<>();
        /** Messages for the callee sent before it registered, as JSON strings. */
        final List<String> queued = new ArrayList<>();

        String other(String memberId) {
            return memberId.equals(callerId) ? calleeId : callerId;
        }
    }

    /** POST /messenger/v1/api/webrtc/join[/{roomId}] */
    MockResponse join(Http req, String roomId) {
        JsonObject p = req.jsonObject();
        Room room;
        boolean initiator;
        if (roomId == null) {
            String opponent = p.has("opponentId") ? p.get("opponentId").getAsString() : null;
            if (opponent == null || opponent.equals(req.me.id)) {
                opponent = p.has("receiver") ? p.get("receiver").getAsString() : null;
            }
            if (opponent == null || !req.tenant.members.containsKey(opponent) || opponent.equals(req.me.id)) {
                return Http.fail(-800101, "no opponent to call");
            }
            room = new Room();
            room.id = state.newId();
            room.tenant = req.tenant;
            room.callerId = req.me.id;
            room.calleeId = opponent;
            room.video = p.has("video") && p.get("video").getAsBoolean();
            rooms.put(room.id, room);
            initiator = true;
            // The callee's phone rings through a push with the room.
            JsonObject push = new JsonObject();
            push.addProperty("type", "voipcall");
            push.addProperty("roomId", room.id);
            push.addProperty("senderId", req.me.id);
            push.addProperty("senderName", req.me.name);
            push.addProperty("tenantId", req.tenant.id);
            state.pushes.computeIfAbsent(opponent, k -> new ArrayList<>()).add(push);
        } else {
            room = rooms.get(roomId);
            if (room == null || room.closed || room.tenant != req.tenant
                    || (!req.me.id.equals(room.calleeId) && !req.me.id.equals(room.callerId))) {
                return Http.fail(-800102, "room not found");
            }
            initiator = req.me.id.equals(room.callerId);
        }
        String clientId = State.randomToken().substring(0, 16);
        room.clients.put(clientId, req.me.id);
        JsonObject c = new JsonObject();
        c.addProperty("room_id", room.id);
        c.addProperty("client_id", clientId);
        c.addProperty("wss_url", "wss://" + req.host + "/messenger/v1/api/webrtc/ws");
        c.addProperty("wss_post_url", "https://" + req.host + "/messenger/v1/api/webrtc/message/" + room.id);
        c.addProperty("is_initiator", initiator);
        JsonArray messages = new JsonArray();
        if (!initiator) {
            room.queued.forEach(messages::add);
            room.queued.clear();
        }
        c.addProperty("messages", Http.GSON.toJson(messages));
        c.addProperty("pc_config", "{\"iceServers\":[{\"urls\":\"stun:" + req.host + ":3478\"}]}");
        c.addProperty("ice_server_url", "");
        return Http.content(c);
    }

    /** The caller's messages: POST /webrtc/message/{roomId}; relayed or queued for the callee. */
    MockResponse message(Http req, Room room) {
        JsonObject body = req.jsonObject();
        JsonObject msg = new JsonObject();
        for (String key : new String[]{"type", "sdp", "id", "label", "candidate", "candidates"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                msg.add(key, body.get(key));
            }
        }
        if (!msg.has("type")) {
            return Http.fail(-800103, "message without type");
        }
        relay(room, req.me.id, Http.GSON.toJson(msg));
        JsonObject r = new JsonObject();
        r.addProperty("result", "SUCCESS");
        return Http.content(r);
    }

    private void relay(Room room, String fromMemberId, String json) {
        WebSocket target = room.signalling.get(room.other(fromMemberId));
        if (target != null) {
            JsonObject out = new JsonObject();
            out.addProperty("msg", json);
            out.addProperty("error", "");
            target.send(Http.GSON.toJson(out));
        } else if (fromMemberId.equals(room.callerId)) {
            room.queued.add(json);
        }
    }

    MockResponse end(Http req, Room room, JsonObject notice) {
        room.closed = true;
        relay(room, req.me.id, Http.GSON.toJson(notice));
        JsonObject r = new JsonObject();
        r.addProperty("result", true);
        return Http.content(r);
    }

    /** GET /messenger/v1/api/webrtc/ws: the room's signalling socket; it registers with roomid and clientid. */
    MockResponse signallingUpgrade() {
        return new MockResponse().withWebSocketUpgrade(new SignallingSocket());
    }

    private final class SignallingSocket extends WebSocketListener {
        private Room room;
        private String memberId;

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            synchronized (state) {
                String cmd = msg.has("cmd") ? msg.get("cmd").getAsString() : "";
                if ("register".equals(cmd)) {
                    Room r = rooms.get(msg.has("roomid") ? msg.get("roomid").getAsString() : "");
                    String member = r == null ? null : r.clients.get(msg.has("clientid") ? msg.get("clientid").getAsString() : "");
                    if (member == null || r.closed) {
                        ws.send("{\"msg\":\"\",\"error\":\"INVALID_ROOM_OR_CLIENT\"}");
                        ws.close(1000, "invalid register");
                        return;
                    }
                    room = r;
                    memberId = member;
                    r.signalling.put(member, ws);
                    // The caller's messages that came after the callee's join answer.
                    if (member.equals(r.calleeId)) {
                        List<String> waiting = new ArrayList<>(r.queued);
                        r.queued.clear();
                        waiting.forEach(json -> relay(r, r.callerId, json));
                    }
                    return;
                }
                if (room == null) {
                    ws.send("{\"msg\":\"\",\"error\":\"NOT_REGISTERED\"}");
                    return;
                }
                // {"cmd":"send","msg":"<json>"} or the JSON message itself.
                String payload = "send".equals(cmd) && msg.has("msg") ? msg.get("msg").getAsString() : text;
                relay(room, memberId, payload);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            gone(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            gone(ws);
        }

        private void gone(WebSocket ws) {
            synchronized (state) {
                if (room != null && room.signalling.get(memberId) == ws) {
                    room.signalling.remove(memberId);
                }
            }
        }
    }
}
