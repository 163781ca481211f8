/*
 * Stand-in for the app's servers (not the real services): the fixed hosts the code names (push
 * tokens, delivery receipts, launching, audit logs, the push receipt on service.example and the
 * default policy pages), served by the local stand-in server.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class FixedHosts {

    private final State state;

    FixedHosts(State state) {
        this.state = state;
    }

    /** Null when the host is not a fixed host. */
    MockResponse handle(Http r) {
        String host = r.host;
        if (host.endsWith("api-push.cloud.pridalio.com")) {
            return pushTokens(r);
        }
        if (host.endsWith("collector-push.cloud.pridalio.com")) {
            return deliveryReceipts(r);
        }
        if (host.equals("api-lnc.cloud.pridalio.com")) {
            return launching(r);
        }
        if (host.equals("api-logncrash.cloud.pridalio.com")) {
            return logs(r);
        }
        if ((host.equals("service.example") || host.equals("gov-service.example")) && r.is("GET", "/messenger/api/pushok")) {
            String memberId = r.query("memberid", "");
            synchronized (state) {
                for (State.Tenant t : state.tenants) {
                    if (t.members.containsKey(memberId)) {
                        return Http.ok();
                    }
                }
            }
            return Http.fail(-400300, "member not found");
        }
        if (host.equals("messenger.example")) {
            JsonObject pages = state.data.getAsJsonObject("pages");
            if (pages.has(r.path())) {
                return Http.html(200, pages.get(r.path()).getAsString());
            }
            return Http.html(404, "<p>Not found.</p>");
        }
        return null;
    }

    private static MockResponse envelope(boolean ok, int code, String message) {
        JsonObject body = new JsonObject();
        body.add("header", Http.header(ok, code, message));
        return Http.json(200, body);
    }

    /**
     * POST push/v2.0/appkeys/{appKey}/message-delivery-receipts?timestamp=&signature=: the
     * signature is the SHA-256 hex of the path, a newline and the timestamp; the body is one
     * receipt (its keys plus event, pushType and eventDateTime). Kept with the app key.
     */
    private MockResponse deliveryReceipts(Http r) {
        if (!r.is("POST", "/push/v2.0/appkeys/*/message-delivery-receipts")) {
            return Http.status(404, "not found");
        }
        String timestamp = r.query("timestamp", "");
        if (timestamp.isEmpty() || !sha256Hex(r.path() + "\n" + timestamp).equals(r.query("signature", ""))) {
            return envelope(false, -4003, "signature does not match");
        }
        JsonElement body;
        try {
            body = r.json();
        } catch (RuntimeException e) {
            return envelope(false, -4100, "body is not JSON");
        }
        if (!body.isJsonObject() || !body.getAsJsonObject().has("event") || !body.getAsJsonObject().has("pushType")) {
            return envelope(false, -4001, "event and pushType are required");
        }
        JsonObject receipt = body.getAsJsonObject().deepCopy();
        receipt.addProperty("appKey", r.seg(3));
        synchronized (state) {
            state.deliveryReceipts.add(receipt);
        }
        return envelope(true, 0, "SUCCESS");
    }

    /**
     * POST /v2/log: one log as JSON with projectName (the app key), logType, logLevel and body;
     * any other keys are kept with it.
     */
    private MockResponse logs(Http r) {
        if (!r.is("POST", "/v2/log")) {
            return Http.status(404, "not found");
        }
        JsonObject log;
        try {
            JsonElement body = r.json();
            log = body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            log = null;
        }
        if (log == null) {
            return envelope(false, -4100, "body is not a JSON object");
        }
        for (String key : new String[]{"projectName", "logType", "logLevel", "body"}) {
            if (!log.has(key) || log.get(key).isJsonNull() || log.get(key).getAsString().isEmpty()) {
                return envelope(false, -4001, key + " is required");
            }
        }
        synchronized (state) {
            state.auditLogs.add(log);
        }
        return envelope(true, 0, "SUCCESS");
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POST push/v2.3/appkeys/{appKey}/tokens; GET and DELETE …/tokens/{token}?pushType= */
    private MockResponse pushTokens(Http r) {
        if (r.segments.length < 5 || !r.seg(0).equals("push") || !r.seg(2).equals("appkeys") || !r.seg(4).equals("tokens")) {
            return Http.status(404, "not found");
        }
        String appKey = r.seg(3);
        synchronized (state) {
            Map<String, JsonObject> tokens = state.pushTokens.computeIfAbsent(appKey, k -> new HashMap<>());
            if (r.segments.length == 5 && r.method.equals("POST")) {
                JsonObject q = r.jsonObject();
                if (!q.has("token") || q.get("token").getAsString().isEmpty() || !q.has("pushType")) {
                    return envelope(false, -4001, "token and pushType are required");
                }
                if (q.has("oldToken") && !q.get("oldToken").isJsonNull()) {
                    tokens.remove(q.get("oldToken").getAsString());
                }
                tokens.put(q.get("token").getAsString(), q);
                return envelope(true, 0, "SUCCESS");
            }
            if (r.segments.length == 6) {
                String token = r.seg(5);
                JsonObject known = tokens.get(token);
                String pushType = r.query("pushType", "");
                if (known == null || !known.get("pushType").getAsString().equalsIgnoreCase(pushType)) {
                    return envelope(false, -4004, "token not registered");
                }
                if (r.method.equals("DELETE")) {
                    tokens.remove(token);
                    return envelope(true, 0, "SUCCESS");
                }
                if (r.method.equals("GET")) {
                    JsonObject body = new JsonObject();
                    body.add("header", Http.header(true, 0, "SUCCESS"));
                    body.add("token", known.deepCopy());
                    return Http.json(200, body);
                }
            }
        }
        return Http.status(405, "method not allowed");
    }

    /** GET /launching/v2/application/{appKey}/launching?AOSVersion&Model&AppVersion&Installer */
    private MockResponse launching(Http r) {
        if (!r.is("GET", "/launching/v2/application/*/launching")) {
            return Http.status(404, "not found");
        }
        JsonObject apps = state.data.getAsJsonObject("launching");
        if (!apps.has(r.seg(3))) {
            return envelope(false, -4010, "unknown app key");
        }
        JsonObject launching = apps.getAsJsonObject(r.seg(3)).deepCopy();
        JsonObject client = launching.getAsJsonObject("androidClient");
        String version = r.query("AppVersion", "");
        boolean forced = false;
        for (String v : client.get("forcedUpdateVersions").getAsString().split(";")) {
            forced |= v.trim().equals(version);
        }
        // An update is called for below the latest version (the client tells forced from optional).
        client.addProperty("isRequiredUpdate", forced || compare(version, client.get("minimumVersion").getAsString()) < 0
                || compare(version, client.get("latestVersion").getAsString()) < 0);
        JsonObject body = new JsonObject();
        body.add("header", Http.header(true, 0, "SUCCESS"));
        body.add("launching", launching);
        return Http.json(200, body);
    }

    /** Compares dotted versions numerically; an unparsable part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] p, int i) {
        try {
            return i < p.length ? Integer.parseInt(p[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
