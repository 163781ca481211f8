package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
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

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the stand-in server with plain OkHttp, through the JVM's trust store and host mapping
 * (surefire argLine), at the app's tenant host name.
 */
public class StandInServerTest {

    private static final String HOST = "https://acme.service.example";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Redirects are not followed, so the 302 answers to sign-in and sign-out, with their Location
     * and Set-Cookie headers, reach the test instead of the next page.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().followRedirects(false).build();

    @BeforeClass
    public static void start() throws IOException {
        StandInServer.ensureStarted();
    }

    private static String signIn(String user, String password) throws IOException {
        Request post = new Request.Builder().url(HOST + "/auth/mobile/aos/signin")
                .post(new FormBody.Builder().add("username", user).add("password", password).add("nextUrl", "/messenger").build())
                .build();
        try (Response r = CLIENT.newCall(post).execute()) {
            // Any status other than 302 gives null; the first test relies on this to see a wrong
            // password refused.
            if (r.code() != 302) {
                return null;
            }
            assertTrue(r.header("Location").contains("auth/signin/finalize"));
            String cookie = r.header("Set-Cookie");
            assertTrue(cookie.startsWith("SESSION="));
            // Takes the text between "SESSION=" and the first ';', so "SESSION=abc; Path=/" gives
            // "abc"; it relies on an attribute following the value.
            return cookie.substring("SESSION=".length(), cookie.indexOf(';'));
        }
    }

    private static Response call(String session, String method, String path, String json) throws IOException {
        Request.Builder b = new Request.Builder().url(HOST + path);
        if (session != null) {
            // The session goes out both as a cookie and as a SESSION header.
            b.header("Cookie", "SESSION=" + session).header("SESSION", session);
        }
        // OkHttp rejects a body on GET and requires one on POST, so json must be null exactly when
        // the method takes no body.
        b.method(method, json == null ? null : RequestBody.create(JSON, json));
        return CLIENT.newCall(b.build()).execute();
    }

    private static JsonObject body(Response r) throws IOException {
        // The response is closed even when an assertion fails, so the caller must hand over a
        // fresh response and not read it afterwards.
        try (Response closing = r) {
            assertEquals(200, closing.code());
            JsonObject o = JsonParser.parseString(closing.body().string()).getAsJsonObject();
            assertTrue(o.getAsJsonObject("header").get("isSuccessful").getAsBoolean());
            return o.getAsJsonObject("result");
        }
    }

    @Test
    public void signInSetsASessionThatEveryCallChecksUntilSignOut() throws IOException {
        try (Response page = call(null, "GET", "/auth/mobile/aos/signin?nextUrl=%2Fmessenger", null)) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("<form"));
        }
        assertEquals(null, signIn("carol@acme.example", "wrong"));
        String session = signIn("carol@acme.example", "carol-pass");
        assertNotNull(session);

        // Without a session the API answers 401 rather than redirecting to the sign-in page.
        try (Response none = call(null, "GET", "/v2/mapi/members/me", null)) {
            assertEquals(401, none.code());
        }
        JsonObject me = body(call(session, "GET", "/v2/mapi/members/me", null));
        assertEquals("503", me.getAsJsonObject("content").get("id").getAsString());
        assertEquals("Acme Corporation", me.getAsJsonObject("references").getAsJsonObject("organizationMap")
                .getAsJsonObject("200").get("name").getAsString());

        try (Response out = call(session, "GET", "/auth/signout", null)) {
            assertEquals(302, out.code());
        }
        // The same session value is refused after sign-out, so sign-out ended it on the server and
        // not only in the client.
        try (Response after = call(session, "GET", "/v2/mapi/members/me", null)) {
            assertEquals(401, after.code());
        }
    }

    @Test
    public void postedMessageGetsTheNextSeqAndReachesTheOtherMemberOverTheWebsocket() throws Exception {
        String alice = signIn("alice@acme.example", "alice-pass");
        String bob = signIn("bob@acme.example", "bob-pass");
        String token = body(call(bob, "GET", "/messenger/v1/api/members/me", null))
                .getAsJsonObject("content").get("accessToken").getAsString();

        // OkHttp treats wss as https here, so a plain call with a bad token shows the upgrade
        // refused with 401.
        try (Response bad = CLIENT.newCall(new Request.Builder()
                .url("wss://acme.service.example/messenger/ws/100/502?token=wrong").build()).execute()) {
            assertEquals(401, bad.code());
        }

        // Frames arrive on OkHttp's reader thread; the queue hands them to the test thread, and a
        // timed poll returns null instead of hanging.
        BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        WebSocket socket = CLIENT.newWebSocket(new Request.Builder()
                .url("wss://acme.service.example/messenger/ws/100/502?token=" + token).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        try {
            socket.send("{\"type\":\"ping\"}");
            // Waiting for the pong confirms the socket is open before the message is posted, so
            // its push cannot be missed.
            assertEquals("pong", frames.poll(10, TimeUnit.SECONDS).get("type").getAsString());

            long seq = body(call(alice, "GET", "/messenger/v1/api/channel/601", null))
                    .getAsJsonObject("content").get("seq").getAsLong();
            JsonObject log = body(call(alice, "POST", "/messenger/v1/api/channelLogs/601",
                    "{\"channelId\":\"601\",\"text\":\"deploy at five\",\"token\":\"t1\"}")).getAsJsonObject("content");
            // If the channel reports seq 41, the new log must carry 42.
            assertEquals(seq + 1, log.get("seq").getAsLong());

            JsonObject frame = frames.poll(10, TimeUnit.SECONDS);
            // Other frame types are skipped until a channelLog frame arrives or 10 seconds pass
            // with none, which leaves null and fails the next assertion.
            while (frame != null && !"channelLog".equals(frame.get("type").getAsString())) {
                frame = frames.poll(10, TimeUnit.SECONDS);
            }
            assertNotNull(frame);
            assertEquals("create", frame.get("action").getAsString());
            assertEquals(log.get("id").getAsString(), frame.getAsJsonObject("content").get("id").getAsString());
            assertEquals("deploy at five", frame.getAsJsonObject("content").get("text").getAsString());

            // Reads backwards from the new seq as the other member, so the first log is the one
            // just posted and at most five come back.
            JsonObject logs = body(call(bob, "GET", "/messenger/v1/api/channel/601/logs?seq=" + (seq + 1)
                    + "&limit=5&isForward=false&setLastChannel=false", null)).getAsJsonObject("content");
            assertEquals(seq + 1, logs.getAsJsonArray("logs").get(0).getAsJsonObject().get("seq").getAsLong());
            assertFalse(logs.getAsJsonArray("logs").size() > 5);
        } finally {
            // Code 1000 is a normal closure; closing in finally stops a failed assertion from
            // leaving the socket open.
            socket.close(1000, null);
        }
    }
}
