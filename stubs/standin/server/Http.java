/*
 * Stand-in for the app's servers (not the real service): request and response helpers of the
 * local stand-in server in this folder. See README.md, "Stand-in server".
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** One request as the dispatcher sees it, plus the envelope helpers every endpoint answers with. */
final class Http {

    static final Gson GSON = new Gson();

    final RecordedRequest raw;
    final String method;
    final String host;
    final HttpUrl url;
    final String[] segments;
    final byte[] body;

    /** Set by the session check. */
    State.Tenant tenant;
    State.Member me;
    String session;

    Http(RecordedRequest raw) {
        this.raw = raw;
        this.method = raw.getMethod();
        String h = raw.getHeader("Host");
        h = h == null ? "" : h.toLowerCase(Locale.ROOT);
        int colon = h.indexOf(':');
        this.host = colon >= 0 ? h.substring(0, colon) : h;
        // OkHttp trims the leading space of the reply-file path; tolerate it anyway.
        String path = raw.getPath() == null ? "/" : raw.getPath().trim();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        this.url = HttpUrl.get("https://" + (host.isEmpty() ? "unknown.invalid" : host) + path);
        List<String> parts = new ArrayList<>(url.pathSegments());
        parts.removeIf(String::isEmpty);
        this.segments = parts.toArray(new String[0]);
        Buffer b = raw.getBody();
        this.body = b == null ? new byte[0] : b.readByteArray();
    }

    String path() {
        return url.encodedPath();
    }

    boolean is(String m, String pattern) {
        return method.equals(m) && matches(pattern);
    }

    /** Pattern segments: literal, or "*" for any one segment. */
    boolean matches(String pattern) {
        String[] p = pattern.substring(1).split("/");
        if (p.length != segments.length) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    String seg(int i) {
        return segments[i];
    }

    String query(String name) {
        return url.queryParameter(name);
    }

    String query(String name, String dflt) {
        String v = url.queryParameter(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    long queryLong(String name, long dflt) {
        try {
            return Long.parseLong(query(name, String.valueOf(dflt)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    String header(String name) {
        return raw.getHeader(name);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    JsonElement json() {
        String t = text().trim();
        if (t.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        return JsonParser.parseString(t);
    }

    JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Form fields of an application/x-www-form-urlencoded body. */
    Map<String, String> form() {
        HttpUrl parsed = HttpUrl.get("https://x/?" + text());
        Map<String, String> out = new HashMap<>();
        for (String name : parsed.queryParameterNames()) {
            out.put(name, parsed.queryParameter(name));
        }
        return out;
    }

    /** Parts of a multipart/form-data body. */
    List<Part> parts() {
        List<Part> out = new ArrayList<>();
        String type = header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return out;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            part.bytes = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            out.add(part);
            pos = next;
        }
        return out;
    }

    private static String param(String line, String name) {
        String key = " " + name + "=\"";
        int i = line.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = line.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length();
        int e = line.indexOf('"', s);
        return e < 0 ? null : line.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    // ---- responses ----

    static JsonObject header(boolean ok, int code, String message) {
        JsonObject h = new JsonObject();
        h.addProperty("isSuccessful", ok);
        h.addProperty("resultCode", code);
        h.addProperty("resultMessage", message);
        return h;
    }

    static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(GSON.toJson(body));
    }

    /** {"header":…, "result":{"content":…, "references":…}}. */
    static MockResponse content(JsonElement content, JsonObject references) {
        JsonObject result = new JsonObject();
        result.add("content", content);
        if (references != null) {
            result.add("references", references);
        }
        return result(result);
    }

    static MockResponse content(JsonElement content) {
        return content(content, null);
    }

    /** {"header":…, "result":{"contents":[…], "totalCount":n, "references":…}}. */
    static MockResponse contents(JsonArray contents, int totalCount, JsonObject references) {
        JsonObject result = new JsonObject();
        result.add("contents", contents);
        result.addProperty("totalCount", totalCount);
        if (references != null) {
            result.add("references", references);
        }
        return result(result);
    }

    static MockResponse contents(JsonArray contents) {
        return contents(contents, contents.size(), null);
    }

    static MockResponse result(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("header", header(true, 0, ""));
        body.add("result", result);
        return json(200, body);
    }

    static MockResponse ok() {
        return result(new JsonObject());
    }

    /** A domain error: HTTP 200 with isSuccessful false, as the app's interceptors expect. */
    static MockResponse fail(int code, String message) {
        JsonObject body = new JsonObject();
        body.add("header", header(false, code, message));
        return json(200, body);
    }

    static MockResponse status(int status, String message) {
        JsonObject body = new JsonObject();
        body.add("header", header(false, -status, message));
        return json(status, body);
    }

    static MockResponse bytes(byte[] data, String contentType) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", contentType == null ? "application/octet-stream" : contentType)
                .setBody(new Buffer().write(data));
    }

    static MockResponse html(int status, String html) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "text/html;charset=UTF-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in</title></head><body>"
                        + html + "</body></html>");
    }

    static MockResponse redirect(String location) {
        return new MockResponse().setResponseCode(302).setHeader("Location", location).setBody("");
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
