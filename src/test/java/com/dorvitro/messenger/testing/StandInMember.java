package com.dorvitro.messenger.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test support: another member of a stand-in tenant, using the server directly (to post what the
 * app then receives, and to read back what the app stored on the server).
 */
public final class StandInMember {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Redirects are not followed, so signIn sees the 302 and its Set-Cookie header rather than the
     * page it points to.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().followRedirects(false).build();
    private static final String API = "/messenger/v1/api";

    private final String host;
    private final String session;

    private StandInMember(String host, String session) {
        this.host = host;
        this.session = session;
    }

    public static StandInMember signIn(String host, String user, String password) throws IOException {
        Request post = new Request.Builder().url("https://" + host + "/auth/mobile/aos/signin")
                .post(new FormBody.Builder().add("username", user).add("password", password).add("nextUrl", "/messenger").build())
                .build();
        try (Response r = CLIENT.newCall(post).execute()) {
            // A successful sign-in answers with a 302 redirect; any other code fails the test with
            // the user in the message.
            assertEquals("sign-in of " + user, 302, r.code());
            String cookie = r.header("Set-Cookie");
            // Takes the text between "SESSION=" and the first ';', so "SESSION=abc; Path=/" gives
            // "abc"; this relies on the header starting with the session cookie and holding a ';'.
            return new StandInMember(host, cookie.substring("SESSION=".length(), cookie.indexOf(';')));
        }
    }

    public JsonElement call(String method, String path, String json) throws IOException {
        Request.Builder b = new Request.Builder().url("https://" + host + path)
                .header("Cookie", "SESSION=" + session).header("SESSION", session);
        // With no JSON, a GET gets no body, and other methods get an empty JSON body, since OkHttp
        // refuses POST and PUT requests without one.
        b.method(method, json == null ? (method.equals("GET") ? null : RequestBody.create(JSON, "")) : RequestBody.create(JSON, json));
        return result(CLIENT.newCall(b.build()).execute());
    }

    private static JsonElement result(Response response) throws IOException {
        // Closes the response even when an assertion fails; each failure message is the raw body,
        // so the server's error shows in the test output.
        try (Response r = response) {
            String body = r.body().string();
            assertEquals(body, 200, r.code());
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            assertTrue(body, o.getAsJsonObject("header").get("isSuccessful").getAsBoolean());
            return o.get("result");
        }
    }

    /** Creates a private channel from the request's JSON (title, description, memberIds); returns its id. */
    public String createChannel(String json) throws IOException {
        return call("POST", API + "/channel/private", json)
                .getAsJsonObject().getAsJsonObject("content").get("channelId").getAsString();
    }

    /** Posts a text message; returns the new message's id. */
    public String postText(String channelId, String text) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return call("POST", API + "/channelLogs/" + channelId, body.toString())
                .getAsJsonObject().getAsJsonObject("content").get("id").getAsString();
    }

    /** Uploads a file into the channel as a file message; returns the stored file's id. */
    public String postFile(String channelId, String name, String mimeType, byte[] bytes) throws IOException {
        return upload(API + "/channel/" + channelId + "/file", name, mimeType, bytes)
                .getAsJsonObject().getAsJsonObject("content").getAsJsonObject("file").get("id").getAsString();
    }

    /** Sets the member's profile picture. */
    public void setProfileImage(String memberId, byte[] png) throws IOException {
        upload("/messenger/membership/api/profile-image/" + memberId, "profile.png", "image/png", png);
    }

    /**
     * Sends the bytes as a multipart form part named "file", with the same session cookie and
     * header as call.
     */
    private JsonElement upload(String path, String name, String mimeType, byte[] bytes) throws IOException {
        RequestBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.get(mimeType), bytes))
                .build();
        Request request = new Request.Builder().url("https://" + host + path)
                .header("Cookie", "SESSION=" + session).header("SESSION", session)
                .post(multipart).build();
        return result(CLIENT.newCall(request).execute());
    }

    /** The channel's latest messages, oldest first, as the server holds them. */
    public JsonArray logs(String channelId) throws IOException {
        // Reads forward from seq 0, so messages come oldest first, with at most 500 returned.
        return call("GET", API + "/channel/" + channelId + "/logs?seq=0&limit=500&isForward=true", null)
                .getAsJsonObject().getAsJsonObject("content").getAsJsonArray("logs");
    }
}
