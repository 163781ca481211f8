/*
 * Stand-in for the app's servers (not the real service): the tenant's messenger endpoints
 * (/messenger/...) of the local stand-in server. Each answer is computed from State and the
 * request; changes are pushed to the members' sockets through Hub.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

final class MessengerApi {

    private static final String API = "/messenger/v1/api";
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    private final State state;
    private final Hub hub;
    /** Open command dialogs by trigger id: {appId, commandId, channelId, memberId}. */
    private final Map<String, String[]> dialogs = new HashMap<>();

    MessengerApi(State state, Hub hub) {
        this.state = state;
        this.hub = hub;
    }

    MockResponse handle(Http r) {
        State.Tenant t = r.tenant;
        State.Member me = r.me;

        // ---- member / settings
        if (r.is("GET", API + "/members/me")) {
            State.Session s = StandInServer.session(r, state, t);
            JsonObject c = new JsonObject();
            c.addProperty("id", me.id);
            c.addProperty("tenantId", t.id);
            c.addProperty("lastOnlineAt", me.lastOnlineAt);
            c.addProperty("lastChannelId", me.lastChannelId);
            c.addProperty("enabledNewFeature", true);
            c.addProperty("accessToken", s.accessToken);
            return Http.content(c);
        }
        if (r.is("GET", API + "/members/lang")) {
            me.preferences.get("lang").put("lang", r.query("lang", "en"));
            JsonObject o = new JsonObject();
            o.addProperty("lang", me.preferences.get("lang").get("lang"));
            JsonArray list = new JsonArray();
            list.add(o);
            return Http.contents(list);
        }
        if (r.is("GET", API + "/member/preferences")) {
            // The app sends each category as its own parameter (categories=a&categories=b).
            return Http.contents(memberPreferences(me, String.join(",", r.url.queryParameterValues("categories"))));
        }
        if (r.is("POST", API + "/member/preferences")) {
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                merge(me.preferences.computeIfAbsent(p.get("category").getAsString(), k -> new LinkedHashMap<>()), p.get("value"));
            }
            JsonArray all = State.Tenant.preferencesJson(me.preferences);
            JsonObject f = Hub.frame("memberPreference", "update", null);
            f.add("contents", all);
            hub.send(t, me.id, f);
            return Http.contents(all);
        }
        if (r.is("POST", API + "/members/preferences/voip")) {
            JsonObject q = r.jsonObject();
            me.voip = !q.has("use") || q.get("use").getAsBoolean();
            JsonObject p = new JsonObject();
            p.addProperty("category", "voip");
            JsonObject v = new JsonObject();
            v.addProperty("use", String.valueOf(me.voip));
            p.add("value", v);
            return Http.content(p);
        }
        if (r.is("GET", API + "/translate/supportlanguages")) {
            return Http.contents(t.raw.getAsJsonArray("supportLanguages").deepCopy());
        }
        if (r.path().startsWith("/messenger/membership/api/")) {
            return membership(r, t, me);
        }

        // ---- channel list and favorites
        if (r.is("GET", "/messenger/v1/api/channels")) {
            return Http.contents(myChannels(t, me, r.query("flags", "")));
        }
        if (r.is("GET", API + "/members/me/favorites")) {
            return Http.content(favorites(t, me, r.query("flags", "")));
        }
        if (r.is("POST", API + "/members/*/favorites/folders")) {
            return createFavorite(r, t, me);
        }
        if (r.is("DELETE", API + "/members/*/favorites/folders/*")) {
            return deleteFavorite(r, t, me);
        }

        // ---- channel creation
        if (r.is("POST", API + "/channel/private")) {
            return createPrivate(r, t, me);
        }
        if (r.is("POST", API + "/channel/direct")) {
            return createDirect(r, t, me);
        }

        // ---- VoIP
        if (r.path().startsWith(API + "/webrtc/")) {
            return voip(r);
        }

        // ---- commands
        if (r.is("GET", API + "/apps/*")) {
            JsonObject app = t.app(r.seg(4));
            return app == null ? Http.fail(-300501, "app not found") : Http.content(appJson(app));
        }
        if (r.is("GET", API + "/apps/*/icon/*")) {
            return Http.status(404, "no icon");
        }
        if (r.path().startsWith(API + "/commands/")) {
            return command(r, t, me);
        }

        // ---- search across channels
        if (r.is("GET", API + "/search")) {
            return search(r, t, me, null);
        }
        if (r.is("GET", API + "/quick-search")) {
            return quickSearch(r, t, me, null);
        }

        // ---- everything below names a channel
        String channelId = channelIdOf(r);
        if (channelId == null) {
            return null;
        }
        State.Channel c = t.channels.get(channelId);
        if (c == null || !c.has(me.id)) {
            return Http.fail(-300211, "channel member invalid");
        }
        return inChannel(r, t, me, c);
    }

    private static String channelIdOf(Http r) {
        String[] s = r.segments;
        if (s.length >= 5 && s[0].equals("messenger") && s[1].equals("v1") && s[2].equals("api")
                && (s[3].equals("channel") || s[3].equals("channels") || s[3].equals("channelLogs") || s[3].equals("stickers"))) {
            return s[4];
        }
        return null;
    }

    private MockResponse inChannel(Http r, State.Tenant t, State.Member me, State.Channel c) {
        // ---- channel
        if (r.is("GET", API + "/channel/*")) {
            return Http.content(t.channelJson(c, me));
        }
        if (r.is("PUT", API + "/channel/*")) {
            if (!mayManage(c, me)) {
                return Http.fail(-300202, "only admins may change this channel");
            }
            JsonObject q = r.jsonObject();
            if (q.has("title") && !q.get("title").isJsonNull() && !q.get("title").getAsString().equals(c.title)) {
                c.title = q.get("title").getAsString();
                JsonObject ch = new JsonObject();
                ch.addProperty("host", me.id);
                ch.addProperty("title", c.title);
                system(t, c, me, "changeChannelTitle", ch);
            }
            if (q.has("description") && !q.get("description").isJsonNull()) {
                c.description = q.get("description").getAsString();
            }
            c.updatedAt = System.currentTimeMillis();
            hub.channel(t, c, "update", c.members);
            return Http.content(t.channelJson(c, me));
        }
        if (r.is("PUT", API + "/channel/*/archive") || r.is("PUT", API + "/channel/*/unarchive")) {
            if (!mayManage(c, me)) {
                return Http.fail(-300202, "only admins may archive this channel");
            }
            boolean on = r.seg(5).equals("archive");
            c.flag = on ? "archived" : "normal";
            JsonObject host = new JsonObject();
            host.addProperty("host", me.id);
            system(t, c, me, on ? "archiveChannel" : "unarchiveChannel", host);
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.addProperty("action", on ? "on" : "off");
            for (String id : c.members) {
                hub.send(t, id, Hub.frame("channelArchive", on ? "on" : "off", content));
            }
            return Http.ok();
        }
        if (r.is("GET", API + "/channel/*/members")) {
            JsonArray list = new JsonArray();
            for (String id : c.members) {
                JsonObject o = new JsonObject();
                o.addProperty("memberId", id);
                o.addProperty("role", c.admins.contains(id) ? "admin" : "member");
                list.add(o);
            }
            JsonObject content = new JsonObject();
            content.add("members", list);
            return Http.content(content);
        }
        if (r.is("POST", API + "/channel/*/members/*/set-role")) {
            return setRole(r, t, me, c);
        }
        if (r.is("PUT", API + "/channel/*/member")) {
            // With admin mode off the last admin may leave (the app warns that no admin is left).
            if (c.adminOnly && c.admins.size() == 1 && c.admins.contains(me.id) && c.members.size() > 1) {
                return Http.fail(-300215, "the last admin cannot leave in admin mode");
            }
            JsonObject host = new JsonObject();
            host.addProperty("host", me.id);
            JsonArray ms = new JsonArray();
            ms.add(me.id);
            host.add("members", ms);
            system(t, c, me, "leaveMember", host);
            List<String> told = new ArrayList<>(c.members);
            c.leave(me.id);
            removeFavorites(me, c.id);
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.addProperty("memberId", me.id);
            sendAll(t, told, Hub.frame("channelMember", "leave", content));
            JsonObject out = new JsonObject();
            out.addProperty("channelId", c.id);
            out.addProperty("memberId", me.id);
            return Http.content(out);
        }
        if (r.is("POST", API + "/channel/*/member")) {
            return invite(r, t, me, c);
        }
        if (r.is("PUT", API + "/channel/*/members")) {
            return kick(r, t, me, c);
        }
        if (r.is("PUT", API + "/channel/*/member/seq")) {
            long wanted = r.jsonObject().get("readSeq").getAsLong();
            long read = Math.min(Math.max(wanted, c.readSeq.getOrDefault(me.id, 0L)), c.seq);
            c.readSeq.put(me.id, read);
            JsonObject content = readJson(c, me.id);
            sendAll(t, c.members, Hub.frame("channelMemberReadSeq", "update", content));
            return Http.content(content);
        }
        if (r.is("GET", API + "/channel/*/members/seq")) {
            JsonArray list = new JsonArray();
            for (String id : c.members) {
                list.add(readJson(c, id));
            }
            return Http.contents(list);
        }
        if (r.is("GET", API + "/channel/*/preferences")) {
            return Http.contents(State.Tenant.preferencesJson(c.preferences(me.id)));
        }
        if (r.is("POST", API + "/channel/*/preferences")) {
            Map<String, Map<String, String>> prefs = c.preferences(me.id);
            JsonObject first = null;
            // The changed preferences go out as channelPreference, a changed language as
            // channelMemberLang.
            Map<String, Map<String, String>> changed = new LinkedHashMap<>();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String category = p.get("category").getAsString();
                merge(prefs.computeIfAbsent(category, k -> new LinkedHashMap<>()), p.get("value"));
                if (first == null) {
                    first = State.Tenant.preferencesJson(Collections.singletonMap(category, prefs.get(category))).get(0).getAsJsonObject();
                }
                if (category.equals("lang")) {
                    JsonObject lang = new JsonObject();
                    lang.addProperty("channelId", c.id);
                    lang.addProperty("memberId", me.id);
                    lang.addProperty("lang", prefs.get(category).get("lang"));
                    hub.send(t, me.id, Hub.frame("channelMemberLang", "update", lang));
                } else {
                    changed.put(category, prefs.get(category));
                }
            }
            if (!changed.isEmpty()) {
                JsonObject content = new JsonObject();
                content.addProperty("channelId", c.id);
                content.add("preferences", State.Tenant.preferencesJson(changed));
                hub.send(t, me.id, Hub.frame("channelPreference", "update", content));
            }
            return Http.content(first == null ? new JsonObject() : first);
        }
        if (r.is("PUT", API + "/channel/*/display")) {
            boolean displayed = r.jsonObject().get("displayed").getAsBoolean();
            c.displayed.put(me.id, displayed);
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.addProperty("displayed", displayed);
            hub.send(t, me.id, Hub.frame("channelDisplay", "update", content));
            JsonObject out = new JsonObject();
            out.addProperty("channelId", c.id);
            out.addProperty("starred", displayed);
            return Http.content(out);
        }
        if (r.is("PUT", API + "/channels/*/translate")) {
            if (!t.settingFlag("translator")) {
                return Http.fail(-300401, "translation is off for this tenant");
            }
            c.translate = "1".equals(r.query("translate", "0")) ? 1 : 0;
            JsonObject tr = new JsonObject();
            tr.addProperty("host", me.id);
            tr.addProperty("translate", String.valueOf(c.translate));
            system(t, c, me, "translate", tr);
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.addProperty("translate", c.translate);
            sendAll(t, c.members, Hub.frame("channelTranslate", "update", content));
            return Http.content(t.channelJson(c, me));
        }
        if (r.is("POST", API + "/channels/*/image")) {
            State.StoredFile f = store(r, t, me, c, null);
            if (f == null) {
                return Http.fail(-5, "no image part");
            }
            c.imageId = f.id;
            JsonObject host = new JsonObject();
            host.addProperty("host", me.id);
            system(t, c, me, "changeChannelImage", host);
            hub.channel(t, c, "update", c.members);
            return Http.ok();
        }
        if (r.is("GET", API + "/channels/*/image")) {
            State.StoredFile f = c.imageId == null ? null : t.files.get(c.imageId);
            return f == null ? Http.status(404, "no image") : Http.bytes(f.bytes, f.mime);
        }
        if (r.is("GET", API + "/channels/*/management")) {
            return Http.content(t.managementJson(c));
        }
        if (r.is("PUT", API + "/channels/*/management")) {
            if (!c.admins.contains(me.id)) {
                return Http.fail(-300202, "only admins may change the admin mode");
            }
            c.adminOnly = r.jsonObject().get("adminOnly").getAsBoolean();
            JsonObject host = new JsonObject();
            host.addProperty("host", me.id);
            system(t, c, me, c.adminOnly ? "turnAdminOn" : "turnAdminOff", host);
            sendAll(t, c.members, Hub.frame("channelManagement", "update", t.managementJson(c)));
            return Http.ok();
        }
        if (r.is("GET", API + "/channels/*/mail")) {
            JsonObject m = new JsonObject();
            m.addProperty("enabled", c.mail != null && c.mail.get("enabled").getAsBoolean());
            m.addProperty("emailTitle", c.mail == null ? "" : c.mail.get("emailTitle").getAsString());
            return Http.content(m);
        }
        if (r.is("POST", API + "/channel/*/copy")) {
            State.Channel copy = newChannel(t, "private", c.title.isEmpty() ? "" : c.title + " (copy)", c.description);
            copy.colorCode = c.colorCode;
            for (String id : c.members) {
                copy.join(id, 0);
            }
            copy.admins.add(me.id);
            created(t, me, copy);
            JsonObject out = new JsonObject();
            out.addProperty("channelId", copy.id);
            return Http.content(out);
        }

        // ---- notices
        if (r.is("POST", API + "/channels/*/notices")) {
            State.Log log = c.bySeqOrId(r.jsonObject().get("logId").getAsString());
            if (log == null || (log.flags & State.FLAG_DELETED) != 0) {
                return Http.fail(-9, "message not found");
            }
            State.Notice n = new State.Notice();
            n.noticeId = state.newId();
            n.logId = log.id;
            n.text = log.text;
            c.notices.add(n);
            c.topNoticeId = n.noticeId;
            sendAll(t, c.members, Hub.frame("channelNotice", "topped", noticeContent(c, n)));
            return Http.ok();
        }
        if (r.is("DELETE", API + "/channels/*/notices/top")) {
            State.Notice top = topNotice(c);
            c.topNoticeId = null;
            if (top != null) {
                sendAll(t, c.members, Hub.frame("channelNotice", "untopped", noticeContent(c, top)));
            }
            return Http.ok();
        }
        if (r.is("GET", API + "/channels/*/notices/top")) {
            return Http.content(noticeContent(c, topNotice(c)));
        }
        if (r.is("GET", API + "/channels/*/notices")) {
            JsonArray list = new JsonArray();
            for (int i = c.notices.size() - 1; i >= 0; i--) {
                list.add(noticeJson(c.notices.get(i)));
            }
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.add("notices", list);
            return Http.content(content);
        }

        // ---- logs
        if (r.is("GET", API + "/channel/*/logs")) {
            return logs(r, t, me, c);
        }
        if (r.is("POST", API + "/channelLogs/*")) {
            return post(r, t, me, c, State.TYPE_TEXT, null);
        }
        if (r.is("POST", API + "/stickers/*")) {
            return post(r, t, me, c, State.TYPE_STICKER, null);
        }
        if (r.is("POST", API + "/channels/*/logs/*/reply")) {
            State.Log original = c.bySeqOrId(r.seg(6));
            if (original == null || (original.flags & State.FLAG_DELETED) != 0) {
                return Http.fail(-9, "original message unreachable");
            }
            return post(r, t, me, c, State.TYPE_REPLY, original.id);
        }
        if (r.is("POST", API + "/channel/*/file") || r.is("POST", API + "/channel/*/logs/*/reply-file")) {
            return postFile(r, t, me, c);
        }
        if (r.is("POST", API + "/channels/*/logs/*/forward")) {
            return forward(r, t, me, c);
        }
        if (r.is("PUT", API + "/channels/*/logs/*") || r.is("DELETE", API + "/channels/*/logs/*")) {
            return change(r, t, me, c);
        }
        if (r.is("GET", API + "/channels/*/search")) {
            return search(r, t, me, c);
        }
        if (r.is("GET", API + "/channels/*/quick-search")) {
            return quickSearch(r, t, me, c);
        }

        // ---- files
        if (r.is("POST", API + "/channels/*/files/uploadable")) {
            String name = r.jsonObject().has("fileName") ? r.jsonObject().get("fileName").getAsString() : "";
            if (t.forbiddenExtension(name) != null) {
                return Http.fail(-400410, "forbidden file extension");
            }
            return Http.ok();
        }
        if (r.is("GET", API + "/channels/*/files/*/acl")) {
            State.StoredFile f = t.files.get(r.seg(6));
            if (f == null || !c.id.equals(f.channelId)) {
                return Http.fail(-400204, "file not accessible");
            }
            if (t.forbiddenExtension(f.name) != null) {
                return Http.fail(-400411, "forbidden file extension");
            }
            return Http.ok();
        }
        if (r.is("GET", API + "/channel/*/file/*")) {
            State.StoredFile f = t.files.get(r.seg(6));
            if (f == null || !c.id.equals(f.channelId)) {
                return Http.status(404, "no such file");
            }
            return Http.bytes(f.bytes, f.mime);
        }

        // ---- commands of the channel
        if (r.is("GET", API + "/channels/*/commands")) {
            JsonArray list = new JsonArray();
            for (JsonObject app : t.apps) {
                for (JsonElement ch : app.getAsJsonArray("channels")) {
                    if (ch.getAsString().equals(c.id)) {
                        list.add(appJson(app));
                    }
                }
            }
            JsonObject content = new JsonObject();
            content.add("integrationApps", list);
            return Http.content(content);
        }
        if (r.is("POST", API + "/channels/*/dialogs/submit")) {
            return submitDialog(r, t, me, c);
        }
        return null;
    }

    // ------------------------------------------------------------ helpers: channels

    private static boolean mayManage(State.Channel c, State.Member me) {
        return !c.adminOnly || c.admins.contains(me.id);
    }

    private void sendAll(State.Tenant t, Iterable<String> memberIds, JsonObject frame) {
        for (String id : new ArrayList<>(toList(memberIds))) {
            hub.send(t, id, frame);
        }
    }

    private static List<String> toList(Iterable<String> ids) {
        List<String> out = new ArrayList<>();
        ids.forEach(out::add);
        return out;
    }

    private State.Channel newChannel(State.Tenant t, String type, String title, String description) {
        State.Channel c = new State.Channel();
        c.id = state.newId();
        c.type = type;
        c.title = title == null ? "" : title;
        c.description = description == null ? "" : description;
        t.channels.put(c.id, c);
        return c;
    }

    private void created(State.Tenant t, State.Member me, State.Channel c) {
        JsonObject ch = new JsonObject();
        ch.addProperty("host", me.id);
        ch.addProperty("title", c.title);
        State.Log log = c.append(state.newId(), me.id, State.TYPE_SYSTEM, systemText("createChannel", ch));
        for (String id : c.members) {
            c.readSeq.put(id, id.equals(me.id) ? log.seq : 0L);
        }
        hub.channel(t, c, "create", c.members);
        hub.channelLog(t, c, log, "create");
    }

    private MockResponse createPrivate(Http r, State.Tenant t, State.Member me) {
        JsonObject q = r.jsonObject();
        String title = str(q, "title").trim();
        if (!title.isEmpty()) {
            for (State.Channel other : t.channels.values()) {
                if ("private".equals(other.type) && other.has(me.id) && title.equals(other.title)) {
                    return Http.fail(-300112, "channel title already used");
                }
            }
        }
        State.Channel c = newChannel(t, "private", title, str(q, "description"));
        c.join(me.id, 0);
        if (q.has("memberIds")) {
            for (JsonElement id : q.getAsJsonArray("memberIds")) {
                if (t.members.containsKey(id.getAsString())) {
                    c.join(id.getAsString(), 0);
                }
            }
        }
        c.admins.add(me.id);
        created(t, me, c);
        return Http.content(t.channelJson(c, me));
    }

    private MockResponse createDirect(Http r, State.Tenant t, State.Member me) {
        JsonObject q = r.jsonObject();
        String other = q.has("directMemberId") ? q.get("directMemberId").getAsString() : "";
        if (!t.members.containsKey(other)) {
            return Http.fail(-300211, "no such member");
        }
        State.Channel c = direct(t, me, other);
        return Http.content(t.channelJson(c, me));
    }

    /** The direct channel of the two members, made on first use ("me" for one's own). */
    private State.Channel direct(State.Tenant t, State.Member me, String other) {
        String type = other.equals(me.id) ? "me" : "direct";
        for (State.Channel c : t.channels.values()) {
            if (type.equals(c.type) && c.has(me.id) && c.has(other) && c.members.size() == (type.equals("me") ? 1 : 2)) {
                c.displayed.put(me.id, true);
                return c;
            }
        }
        State.Channel c = newChannel(t, type, "", "");
        c.join(me.id, 0);
        c.join(other, 0);
        hub.channel(t, c, "create", c.members);
        return c;
    }

    private MockResponse setRole(Http r, State.Tenant t, State.Member me, State.Channel c) {
        String target = r.seg(6);
        if (!c.admins.contains(me.id)) {
            return Http.fail(-300202, "not permitted to change admin");
        }
        if (!c.has(target)) {
            return Http.fail(-300211, "channel member invalid");
        }
        boolean admin = "admin".equalsIgnoreCase(r.jsonObject().get("role").getAsString());
        if (!admin && c.admins.size() == 1 && c.admins.contains(target)) {
            return Http.fail(-300215, "the last admin must stay");
        }
        boolean changed = admin ? c.admins.add(target) : c.admins.remove(target);
        if (changed) {
            JsonObject a = new JsonObject();
            a.addProperty("host", me.id);
            JsonArray ms = new JsonArray();
            ms.add(target);
            a.add("members", ms);
            system(t, c, me, admin ? "addAdmin" : "deleteAdmin", a);
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.addProperty("adminId", target);
            sendAll(t, c.members, Hub.frame("channelAdmin", admin ? "register" : "remove", content));
        }
        return Http.ok();
    }

    private MockResponse invite(Http r, State.Tenant t, State.Member me, State.Channel c) {
        if ("archived".equals(c.flag)) {
            return Http.fail(-300119, "forbidden in an archived channel");
        }
        if (!mayManage(c, me) || "direct".equals(c.type)) {
            return Http.fail(-300202, "only admins may invite");
        }
        JsonArray added = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonElement id : r.jsonObject().getAsJsonArray("memberIds")) {
            String m = id.getAsString();
            if (t.members.containsKey(m) && !c.has(m)) {
                c.join(m, c.seq);
                added.add(m);
                ids.add(m);
            }
        }
        if (!ids.isEmpty()) {
            JsonObject host = new JsonObject();
            host.addProperty("host", me.id);
            host.add("members", added.deepCopy());
            State.Log log = system(t, c, me, "inviteMember", host);
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.add("memberIds", added.deepCopy());
            content.addProperty("startSeq", log.seq - 1);
            sendAll(t, c.members, Hub.frame("channelMember", "join", content));
        }
        JsonObject out = new JsonObject();
        out.addProperty("channelId", c.id);
        out.add("memberIds", added);
        return Http.content(out);
    }

    private MockResponse kick(Http r, State.Tenant t, State.Member me, State.Channel c) {
        if (!mayManage(c, me)) {
            return Http.fail(-300202, "only admins may remove members in admin mode");
        }
        JsonArray removed = new JsonArray();
        List<String> told = new ArrayList<>(c.members);
        for (JsonElement id : r.jsonObject().getAsJsonArray("memberIds")) {
            String m = id.getAsString();
            if (c.has(m) && !m.equals(me.id)) {
                removed.add(m);
            }
        }
        if (removed.size() > 0) {
            JsonObject host = new JsonObject();
            host.addProperty("host", me.id);
            host.add("members", removed.deepCopy());
            system(t, c, me, "removeMember", host);
            for (JsonElement id : removed) {
                c.leave(id.getAsString());
                State.Member m = t.members.get(id.getAsString());
                removeFavorites(m, c.id);
            }
            JsonObject content = new JsonObject();
            content.addProperty("channelId", c.id);
            content.add("memberIds", removed.deepCopy());
            sendAll(t, told, Hub.frame("channelMember", "remove", content));
        }
        JsonObject out = new JsonObject();
        out.addProperty("channelId", c.id);
        out.add("memberIds", removed);
        return Http.content(out);
    }

    private static JsonObject readJson(State.Channel c, String memberId) {
        JsonObject o = new JsonObject();
        o.addProperty("channelId", c.id);
        o.addProperty("memberId", memberId);
        o.addProperty("readSeq", c.readSeq.getOrDefault(memberId, 0L));
        o.addProperty("unreadCount", c.unreadCount(memberId));
        o.addProperty("mentionCount", c.mentionCount(memberId));
        return o;
    }

    private JsonArray myChannels(State.Tenant t, State.Member me, String flags) {
        Set<String> wanted = new LinkedHashSet<>();
        for (String f : flags.split(",")) {
            if (!f.trim().isEmpty()) {
                wanted.add(f.trim().toLowerCase(Locale.ROOT));
            }
        }
        JsonArray list = new JsonArray();
        for (State.Channel c : t.channels.values()) {
            if (c.has(me.id) && (wanted.isEmpty() || wanted.contains(c.flag))) {
                list.add(t.channelJson(c, me));
            }
        }
        return list;
    }

    // ------------------------------------------------------------ favorites

    private JsonObject favorites(State.Tenant t, State.Member me, String flags) {
        JsonObject o = new JsonObject();
        o.add("channels", myChannels(t, me, flags));
        JsonObject favorites = favoritesJson(me);
        o.add("favorites", favorites);
        JsonObject shortcuts = new JsonObject();
        shortcuts.add("favorites", favorites.deepCopy());
        o.add("shortcuts", shortcuts);
        return o;
    }

    private static JsonObject favoriteJson(State.Favorite f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("channelId", f.channelId);
        o.addProperty("memberId", f.memberId);
        return o;
    }

    private static JsonObject folderJson(State.Folder f, String memberId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("title", f.title);
        o.addProperty("memberId", memberId);
        o.addProperty("createdAt", f.createdAt);
        o.addProperty("updatedAt", f.createdAt);
        // The app reads type 0 as a folder (ChannelFavoriteFolderMessage.Content.TYPE_FOLDER).
        o.addProperty("type", 0);
        JsonArray chs = new JsonArray();
        f.channels.forEach(x -> chs.add(favoriteJson(x)));
        o.add("channels", chs);
        return o;
    }

    private static JsonObject favoritesJson(State.Member me) {
        JsonObject o = new JsonObject();
        JsonArray folders = new JsonArray();
        me.folders.forEach(f -> folders.add(folderJson(f, me.id)));
        JsonArray channels = new JsonArray();
        me.favorites.forEach(f -> channels.add(favoriteJson(f)));
        o.add("folders", folders);
        o.add("channels", channels);
        return o;
    }

    private MockResponse createFavorite(Http r, State.Tenant t, State.Member me) {
        JsonObject q = r.jsonObject();
        boolean isFolder = Boolean.parseBoolean(r.query("isFolder", "false"));
        String channelId = q.has("channelId") && !q.get("channelId").isJsonNull() ? q.get("channelId").getAsString() : null;
        State.Channel c = channelId == null ? null : t.channels.get(channelId);
        if (channelId != null && (c == null || !c.has(me.id))) {
            return Http.fail(-300211, "channel member invalid");
        }
        if (isFolder) {
            State.Folder folder = new State.Folder();
            folder.id = state.newId();
            folder.title = str(q, "title");
            folder.createdAt = System.currentTimeMillis();
            if (channelId != null) {
                removeFavorites(me, channelId);
                folder.channels.add(favorite(me, channelId));
            }
            me.folders.add(folder);
            JsonObject content = folderJson(folder, me.id);
            content.addProperty("channelId", channelId);
            hub.send(t, me.id, Hub.frame("channelFavorite", "create", content));
            return Http.content(content);
        }
        if (channelId == null) {
            return Http.fail(-5, "channelId missing");
        }
        for (State.Favorite f : me.favorites) {
            if (f.channelId.equals(channelId)) {
                return Http.content(favoriteJson(f));
            }
        }
        State.Favorite f = favorite(me, channelId);
        me.favorites.add(f);
        hub.send(t, me.id, Hub.frame("following", "add", favoriteJson(f)));
        return Http.content(favoriteJson(f));
    }

    private State.Favorite favorite(State.Member me, String channelId) {
        State.Favorite f = new State.Favorite();
        f.id = state.newId();
        f.channelId = channelId;
        f.memberId = me.id;
        return f;
    }

    /**
     * DELETE …/members/{a}/favorites/folders/{b}?isFolder=: a folder id, or for a channel favorite
     * its favorite id or channel id, in either path segment (the app sends them in both orders).
     */
    private MockResponse deleteFavorite(Http r, State.Tenant t, State.Member me) {
        boolean isFolder = Boolean.parseBoolean(r.query("isFolder", "false"));
        Set<String> keys = new LinkedHashSet<>(List.of(r.seg(4), r.seg(7)));
        boolean removed;
        if (isFolder) {
            removed = me.folders.removeIf(f -> keys.contains(f.id));
        } else {
            removed = false;
            for (State.Favorite f : new ArrayList<>(me.favorites)) {
                if (keys.contains(f.id) || keys.contains(f.channelId)) {
                    me.favorites.remove(f);
                    hub.send(t, me.id, Hub.frame("following", "remove", favoriteJson(f)));
                    removed = true;
                }
            }
            for (State.Folder folder : me.folders) {
                removed |= folder.channels.removeIf(f -> keys.contains(f.id) || keys.contains(f.channelId));
            }
        }
        if (!removed) {
            return Http.fail(-300601, "favorite not found");
        }
        JsonObject favorites = favoritesJson(me);
        hub.send(t, me.id, Hub.frame("channelFavorite", "remove", favorites));
        JsonObject content = new JsonObject();
        content.add("channels", myChannels(t, me, ""));
        content.add("favorites", favorites);
        return Http.content(content);
    }

    private static void removeFavorites(State.Member m, String channelId) {
        if (m == null) {
            return;
        }
        m.favorites.removeIf(f -> f.channelId.equals(channelId));
        for (State.Folder folder : m.folders) {
            folder.channels.removeIf(f -> f.channelId.equals(channelId));
        }
    }

    // ------------------------------------------------------------ logs

    private State.Log system(State.Tenant t, State.Channel c, State.Member me, String type, JsonObject body) {
        State.Log log = c.append(state.newId(), me.id, State.TYPE_SYSTEM, systemText(type, body));
        hub.channelLog(t, c, log, "create");
        return log;
    }

    private static String systemText(String type, JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add(type, body);
        return Http.GSON.toJson(o);
    }

    private MockResponse logs(Http r, State.Tenant t, State.Member me, State.Channel c) {
        int limit = (int) Math.max(1, r.queryLong("limit", 50));
        long floor = c.startSeq.getOrDefault(me.id, 0L);
        List<State.Log> visible = new ArrayList<>();
        for (State.Log l : c.logs) {
            if (l.seq > floor) {
                visible.add(l);
            }
        }
        List<State.Log> out = new ArrayList<>();
        String logId = r.query("logId");
        if (logId != null) {
            int at = -1;
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).id.equals(logId)) {
                    at = i;
                }
            }
            if (at < 0) {
                return Http.fail(-9, "message not found");
            }
            String direction = r.query("direction", "both");
            int from;
            int to;
            if ("forward".equals(direction)) {
                from = at;
                to = Math.min(visible.size(), at + limit);
            } else if ("backward".equals(direction)) {
                from = Math.max(0, at - limit + 1);
                to = at + 1;
            } else {
                from = Math.max(0, at - limit / 2);
                to = Math.min(visible.size(), at + limit / 2 + 1);
            }
            out.addAll(visible.subList(from, to));
        } else {
            long seq = r.queryLong("seq", 0);
            boolean forward = Boolean.parseBoolean(r.query("isForward", "true"));
            if (forward) {
                for (State.Log l : visible) {
                    if (l.seq >= seq && out.size() < limit) {
                        out.add(l);
                    }
                }
            } else {
                for (int i = visible.size() - 1; i >= 0 && out.size() < limit; i--) {
                    if (visible.get(i).seq <= seq) {
                        out.add(visible.get(i));
                    }
                }
            }
            if (Boolean.parseBoolean(r.query("setLastChannel", "false"))) {
                me.lastChannelId = c.id;
            }
        }
        JsonArray list = new JsonArray();
        for (State.Log l : out) {
            list.add(t.logJson(l, me));
        }
        JsonObject content = new JsonObject();
        content.addProperty("channelId", c.id);
        content.add("logs", list);
        return Http.content(content, t.originalLogRefs(out, me));
    }

    private MockResponse post(Http r, State.Tenant t, State.Member me, State.Channel c, int type, String originalLogId) {
        if ("archived".equals(c.flag)) {
            return Http.fail(-300119, "forbidden in an archived channel");
        }
        JsonObject q = r.jsonObject();
        String text = str(q, "text");
        if (text.isEmpty()) {
            return Http.fail(-5, "empty message");
        }
        if (type == State.TYPE_REPLY) {
            text = replyText(text, isSticker(text) ? State.TYPE_STICKER : State.TYPE_TEXT);
        }
        State.Log log = c.append(state.newId(), me.id, type, text);
        log.token = q.has("token") && !q.get("token").isJsonNull() ? q.get("token").getAsString() : null;
        log.originalLogId = originalLogId;
        return sent(t, me, c, log);
    }

    /**
     * A reply log's text is the reply's own part as a serialized log ({"text", "type"}); the
     * client puts the original beside it from originalLogMap.
     */
    private static String replyText(String text, int type) {
        JsonObject own = new JsonObject();
        own.addProperty("text", text);
        own.addProperty("type", type);
        return Http.GSON.toJson(own);
    }

    private static int replyType(State.Log reply) {
        return JsonParser.parseString(reply.text).getAsJsonObject().get("type").getAsInt();
    }

    /** Sticker messages carry the sticker as JSON ({"stickerPackId", "stickerId", ...}). */
    private static boolean isSticker(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() && e.getAsJsonObject().has("stickerPackId");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The sender has read its own message; every member gets the new log. */
    private MockResponse sent(State.Tenant t, State.Member me, State.Channel c, State.Log log) {
        c.readSeq.put(me.id, log.seq);
        hub.channelLog(t, c, log, "create");
        hub.messagePush(t, c, log, me);
        List<State.Log> one = new ArrayList<>();
        one.add(log);
        return Http.content(t.logJson(log, me), t.originalLogRefs(one, me));
    }

    private State.StoredFile store(Http r, State.Tenant t, State.Member me, State.Channel c, Map<String, String> fields) {
        State.StoredFile f = null;
        for (Http.Part p : r.parts()) {
            if (p.fileName != null && f == null) {
                f = new State.StoredFile();
                f.id = state.newId();
                f.channelId = c == null ? null : c.id;
                f.memberId = me.id;
                String path = p.fileName;
                f.name = path.substring(path.lastIndexOf('/') + 1);
                f.mime = p.contentType;
                f.bytes = p.bytes;
                f.createdAt = System.currentTimeMillis();
            } else if (fields != null && p.name != null) {
                fields.put(p.name, p.text());
            }
        }
        if (f != null) {
            if (fields != null && fields.containsKey("fileName")) {
                f.name = fields.get("fileName");
            }
            if (fields != null && fields.containsKey("mimeType")) {
                f.mime = fields.get("mimeType");
            }
            f.thumbs = f.thumbsJson();
            t.files.put(f.id, f);
        }
        return f;
    }

    private MockResponse postFile(Http r, State.Tenant t, State.Member me, State.Channel c) {
        if ("archived".equals(c.flag)) {
            return Http.fail(-300119, "forbidden in an archived channel");
        }
        State.Log original = null;
        if (r.segments.length == 8) {
            original = c.bySeqOrId(r.seg(6));
            if (original == null) {
                return Http.fail(-9, "original message unreachable");
            }
        }
        if (t.uploadAclError() != 0) {
            return Http.fail(t.uploadAclError(), "file upload not allowed");
        }
        Map<String, String> fields = new HashMap<>();
        long before = t.usageBytes(me.id);
        long beforeAll = t.usageBytes(null);
        State.StoredFile f = store(r, t, me, c, fields);
        if (f == null) {
            return Http.fail(-5, "no file part");
        }
        String forbidden = t.forbiddenExtension(f.name);
        long limitMember = t.limit("memberLimitBytes");
        long limitTenant = t.limit("tenantLimitBytes");
        if (forbidden != null || before + f.bytes.length > limitMember || beforeAll + f.bytes.length > limitTenant) {
            t.files.remove(f.id);
            return forbidden != null ? Http.fail(-400410, "forbidden file extension")
                    : before + f.bytes.length > limitMember ? Http.fail(-600100, "account storage exceeded")
                    : Http.fail(-600200, "tenant storage exceeded");
        }
        State.Log log = c.append(state.newId(), me.id, original == null ? State.TYPE_FILE : State.TYPE_REPLY,
                original == null ? f.name : replyText(f.name, State.TYPE_FILE));
        log.file = f;
        log.token = fields.get("token");
        log.originalLogId = original == null ? null : original.id;
        return sent(t, me, c, log);
    }

    private MockResponse forward(Http r, State.Tenant t, State.Member me, State.Channel from) {
        State.Log original = from.bySeqOrId(r.seg(6));
        if (original == null || (original.flags & State.FLAG_DELETED) != 0) {
            return Http.fail(-9, "original message unreachable");
        }
        String to = r.query("to", "");
        State.Channel target = t.channels.get(to);
        if (target == null && t.members.containsKey(to)) {
            target = direct(t, me, to);
        }
        if (target == null || !target.has(me.id)) {
            return Http.fail(-300211, "target channel invalid");
        }
        if ("archived".equals(target.flag)) {
            return Http.fail(-300119, "forbidden in an archived channel");
        }
        JsonObject text = new JsonObject();
        text.addProperty("channelTitle", from.title);
        text.add("log", t.logJson(original, null));
        State.Log log = target.append(state.newId(), me.id, State.TYPE_FORWARD, Http.GSON.toJson(text));
        log.file = original.file;
        JsonObject q = r.jsonObject();
        log.token = q.has("token") && !q.get("token").isJsonNull() ? q.get("token").getAsString() : null;
        return sent(t, me, target, log);
    }

    private MockResponse change(Http r, State.Tenant t, State.Member me, State.Channel c) {
        State.Log log = c.bySeqOrId(r.seg(6));
        if (log == null || (log.flags & State.FLAG_DELETED) != 0) {
            return Http.fail(-9, "message not found");
        }
        if (!log.senderId.equals(me.id)) {
            return Http.fail(-300202, "only the sender may change a message");
        }
        JsonObject policy = t.setting("messengerGeneral");
        long ageMinutes = (System.currentTimeMillis() - log.sentAt) / 60000;
        if (r.method.equals("DELETE")) {
            if (!policy.get("canDeleteMessage").getAsBoolean()
                    || ageMinutes >= policy.get("messageDeletablePeriodMinutes").getAsInt()) {
                return Http.fail(-300313, "delete time expired");
            }
            log.flags |= State.FLAG_DELETED;
            log.text = log.type == State.TYPE_REPLY ? replyText("", replyType(log)) : "";
            c.notices.removeIf(n -> n.logId.equals(log.id));
            hub.channelLog(t, c, log, "delete");
            return Http.ok();
        }
        if (ageMinutes >= policy.get("messageDeletablePeriodMinutes").getAsInt()) {
            return Http.fail(-300314, "edit time expired");
        }
        String text = r.jsonObject().get("text").getAsString();
        // An edited reply keeps its own part's type; only its text changes.
        log.text = log.type == State.TYPE_REPLY ? replyText(text, replyType(log)) : text;
        log.flags |= State.FLAG_EDITED;
        hub.channelLog(t, c, log, "update");
        return Http.ok();
    }

    // ------------------------------------------------------------ search

    private MockResponse search(Http r, State.Tenant t, State.Member me, State.Channel only) {
        int from = (int) r.queryLong("from", 0);
        int size = (int) r.queryLong("size", 20);
        String query = r.query("queries", "").trim().toLowerCase(Locale.ROOT);
        String senders = r.query("sentMemberIds", "");
        String mention = r.query("mentionType", "");
        List<String> words = new ArrayList<>();
        for (String w : query.split("\\s+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<State.Log> hits = new ArrayList<>();
        for (State.Channel c : t.channels.values()) {
            if ((only != null && only != c) || !c.has(me.id)) {
                continue;
            }
            for (State.Log l : c.logs) {
                if ((l.flags & State.FLAG_DELETED) != 0 || l.type == State.TYPE_SYSTEM
                        || l.seq <= c.startSeq.getOrDefault(me.id, 0L)) {
                    continue;
                }
                String text = l.text.toLowerCase(Locale.ROOT);
                boolean ok = true;
                for (String w : words) {
                    ok &= text.contains(w);
                }
                if (!senders.isEmpty()) {
                    ok &= List.of(senders.split(",")).contains(l.senderId);
                }
                if ("me".equals(mention)) {
                    ok &= c.mentions(l, me.id) && !c.mentionsChannel(l);
                } else if ("channel".equals(mention)) {
                    ok &= c.mentionsChannel(l);
                } else if ("all".equals(mention)) {
                    ok &= c.mentions(l, me.id);
                }
                if (ok && (words.size() + senders.length() + mention.length() > 0)) {
                    hits.add(l);
                }
            }
        }
        hits.sort((a, b) -> Long.compare(b.sentAt, a.sentAt));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < hits.size() && out.size() < size; i++) {
            State.Log l = hits.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("message", l.text);
            o.addProperty("memberId", l.senderId);
            o.addProperty("channelId", l.channelId);
            o.addProperty("timestamp", l.sentAt);
            o.addProperty("type", l.type);
            JsonArray highlight = new JsonArray();
            if (!words.isEmpty()) {
                highlight.add(highlight(l.text, words));
            }
            o.add("highlight", highlight);
            out.add(o);
        }
        return Http.contents(out, hits.size(), null);
    }

    private static String highlight(String text, List<String> words) {
        StringBuilder pattern = new StringBuilder();
        for (String w : words) {
            pattern.append(pattern.length() == 0 ? "" : "|").append(Pattern.quote(w));
        }
        Matcher m = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE).matcher(text);
        return m.replaceAll("<strong>$0</strong>");
    }

    /** type linkAll (logs with links) or fileAll (file logs, fileType image|video|document). */
    private MockResponse quickSearch(Http r, State.Tenant t, State.Member me, State.Channel only) {
        String type = r.query("type", "");
        String fileType = r.query("fileType", "");
        int from = (int) r.queryLong("from", 0);
        int size = (int) r.queryLong("size", 20);
        List<State.Log> hits = new ArrayList<>();
        for (State.Channel c : t.channels.values()) {
            if ((only != null && only != c) || !c.has(me.id)) {
                continue;
            }
            for (State.Log l : c.logs) {
                if ((l.flags & State.FLAG_DELETED) != 0 || l.seq <= c.startSeq.getOrDefault(me.id, 0L)) {
                    continue;
                }
                boolean ok;
                if ("linkAll".equals(type)) {
                    ok = l.type != State.TYPE_SYSTEM && l.text != null && LINK.matcher(l.text).find();
                } else if ("fileAll".equals(type)) {
                    String mime = l.file == null || l.file.mime == null ? "" : l.file.mime;
                    ok = l.file != null && (fileType.isEmpty()
                            || ("image".equals(fileType) && mime.startsWith("image/"))
                            || ("video".equals(fileType) && mime.startsWith("video/"))
                            || ("document".equals(fileType) && !mime.startsWith("image/") && !mime.startsWith("video/")));
                } else {
                    ok = false;
                }
                if (ok) {
                    hits.add(l);
                }
            }
        }
        hits.sort((a, b) -> Long.compare(b.sentAt, a.sentAt));
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < hits.size() && out.size() < size; i++) {
            out.add(t.logJson(hits.get(i), me));
        }
        return Http.contents(out, hits.size(), null);
    }

    // ------------------------------------------------------------ notices

    private static State.Notice topNotice(State.Channel c) {
        for (State.Notice n : c.notices) {
            if (n.noticeId.equals(c.topNoticeId)) {
                return n;
            }
        }
        return null;
    }

    private static JsonObject noticeJson(State.Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("noticeId", n.noticeId);
        o.addProperty("logId", n.logId);
        o.addProperty("text", n.text);
        return o;
    }

    private static JsonObject noticeContent(State.Channel c, State.Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("channelId", c.id);
        if (n != null) {
            o.addProperty("noticeId", n.noticeId);
            o.add("notice", noticeJson(n));
        } else {
            o.add("notice", JsonNull.INSTANCE);
        }
        return o;
    }

    // ------------------------------------------------------------ preferences

    /** Stores each value as text, the form Preference.value (Map of String) reads back. */
    private static void merge(Map<String, String> into, JsonElement value) {
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonNull()) {
                    into.remove(e.getKey());
                } else {
                    into.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
    }

    private static JsonArray memberPreferences(State.Member me, String categories) {
        Map<String, Map<String, String>> picked = new LinkedHashMap<>();
        Map<String, String> voip = new LinkedHashMap<>();
        voip.put("use", String.valueOf(me.voip));
        for (String c : categories.split(",")) {
            String k = c.trim();
            if (k.equals("voip")) {
                picked.put(k, voip);
            } else if (me.preferences.containsKey(k)) {
                picked.put(k, me.preferences.get(k));
            }
        }
        if (categories.trim().isEmpty()) {
            picked.putAll(me.preferences);
            picked.put("voip", voip);
        }
        return State.Tenant.preferencesJson(picked);
    }

    private MockResponse membership(Http r, State.Tenant t, State.Member me) {
        if (r.is("GET", "/messenger/membership/api/members/settings/stream.push")
                || r.is("PUT", "/messenger/membership/api/members/settings/stream.push")) {
            if (r.method.equals("PUT")) {
                me.useStreamChannel = r.jsonObject().get("useStreamChannel").getAsBoolean();
            }
            JsonObject v = new JsonObject();
            v.addProperty("@type", "stream.push");
            v.addProperty("name", "stream.push");
            v.addProperty("mail", true);
            JsonObject apps = new JsonObject();
            apps.addProperty("project", true);
            apps.addProperty("messenger", true);
            v.add("apps", apps);
            v.addProperty("useStreamChannel", me.useStreamChannel);
            v.addProperty("userStreamChannel", me.useStreamChannel ? "on" : "off");
            v.addProperty("version", 1);
            if (r.method.equals("PUT")) {
                hub.send(t, me.id, Hub.frame("streamPush", "update", v.deepCopy()));
                return Http.ok();
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", me.id);
            p.addProperty("category", "stream.push");
            p.add("value", v);
            return Http.content(p);
        }
        if (r.is("GET", "/messenger/membership/api/organizations/*/settings/general")) {
            JsonObject v = new JsonObject();
            for (Map.Entry<String, JsonElement> e : t.setting("personalProfile").entrySet()) {
                JsonObject editable = new JsonObject();
                editable.addProperty("editable", e.getValue().getAsBoolean());
                v.add(e.getKey(), editable);
            }
            JsonObject c = new JsonObject();
            c.add("value", v);
            return Http.content(c);
        }
        if (r.is("POST", "/messenger/membership/api/profile-image/*")) {
            if (!r.seg(4).equals(me.id)) {
                return Http.fail(-300202, "only the member may change the profile image");
            }
            State.StoredFile f = store(r, t, me, null, new HashMap<>());
            if (f == null) {
                return Http.fail(-5, "no image part");
            }
            t.files.remove(f.id);
            me.profileImage = f;
            hub.member(t, me);
            return Http.ok();
        }
        return null;
    }

    /** GET /messenger/membership/api/profile-image/{memberId}: needs no session. */
    MockResponse profileImage(Http r, State.Tenant t) {
        State.Member m = t.members.get(r.seg(4));
        if (m == null || m.profileImage == null) {
            return Http.status(404, "no profile image");
        }
        return Http.bytes(m.profileImage.bytes, m.profileImage.mime);
    }

    // ------------------------------------------------------------ integration apps

    private static JsonObject appJson(JsonObject app) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "memberId", "iconAttachId", "name", "description", "order"}) {
            o.add(k, app.get(k));
        }
        JsonArray commands = new JsonArray();
        for (JsonElement c : app.getAsJsonArray("commands")) {
            JsonObject co = new JsonObject();
            co.add("id", c.getAsJsonObject().get("id"));
            co.add("integrationAppId", app.get("id"));
            co.add("name", c.getAsJsonObject().get("name"));
            co.add("description", c.getAsJsonObject().get("description"));
            co.add("parameterHint", c.getAsJsonObject().get("parameterHint"));
            commands.add(co);
        }
        o.add("commands", commands);
        return o;
    }

    private State.Log botSays(State.Tenant t, State.Channel c, JsonObject app, String text, JsonArray attachments) {
        // An app's answer is a command message from the app: the client reads the sender id as the
        // app's id (its name, icon and command profile).
        State.Log log = c.append(state.newId(), app.get("id").getAsString(), State.TYPE_COMMAND, text);
        log.customName = app.get("name").getAsString();
        log.customIconUrl = t.baseUrl() + API + "/apps/" + app.get("id").getAsString() + "/icon/" + app.get("iconAttachId").getAsString();
        log.cmdToken = State.randomToken();
        log.attachments = attachments;
        hub.channelLog(t, c, log, "create");
        return log;
    }

    private MockResponse command(Http r, State.Tenant t, State.Member me) {
        JsonObject[] found = t.command(r.seg(4));
        if (found == null) {
            return Http.fail(-300501, "command deleted");
        }
        JsonObject app = found[0];
        JsonObject command = found[1];
        JsonObject q = r.jsonObject();
        JsonObject actions = q.has("actions") && q.get("actions").isJsonObject() ? q.getAsJsonObject("actions") : q;
        String channelId = str(actions, "channelId");
        State.Channel c = t.channels.get(channelId);
        if (c == null || !c.has(me.id)) {
            return Http.fail(-300211, "channel member invalid");
        }
        boolean inChannel = false;
        for (JsonElement ch : app.getAsJsonArray("channels")) {
            inChannel |= ch.getAsString().equals(c.id);
        }
        if (!inChannel) {
            return Http.fail(-300501, "command not in this channel");
        }
        JsonObject reply = command.getAsJsonObject("reply");
        if (r.segments.length == 5) {
            String request = str(q, "commandRequest").trim();
            String name = command.get("name").getAsString();
            String args = request.startsWith(name) ? request.substring(name.length()).trim() : request;
            State.Log log = c.append(state.newId(), me.id, State.TYPE_TEXT, name + (args.isEmpty() ? "" : " " + args));
            hub.channelLog(t, c, log, "create");
            c.readSeq.put(me.id, log.seq);
            JsonObject out = new JsonObject();
            if ("dialog".equals(reply.get("kind").getAsString())) {
                // "{appId}.{dialogId}.{timestamp}": the client opens only dialogs whose last part is
                // the timestamp of a command it sent.
                String triggerId = app.get("id").getAsString() + "." + state.newId() + "."
                        + (q.has("timestamp") && !q.get("timestamp").isJsonNull() ? q.get("timestamp").getAsString() : "0");
                dialogs.put(triggerId, new String[]{app.get("id").getAsString(), command.get("id").getAsString(), c.id, me.id});
                JsonObject content = new JsonObject();
                content.add("dialog", reply.getAsJsonObject("dialog").deepCopy());
                content.addProperty("token", log.id);
                content.addProperty("triggerId", triggerId);
                hub.send(t, me.id, Hub.frame("dialog", "open", content));
                out.addProperty("triggerId", triggerId);
            } else {
                // An answer of kind "actions" carries the reply's attachment, marked with the app and
                // command its actions go back to.
                JsonArray attachments = null;
                if (reply.has("attachment")) {
                    JsonObject attachment = reply.getAsJsonObject("attachment").deepCopy();
                    attachment.add("appId", app.get("id"));
                    attachment.add("commandId", command.get("id"));
                    attachments = new JsonArray();
                    attachments.add(attachment);
                }
                State.Log answer = botSays(t, c, app, fill(reply.get("text").getAsString(), me, args, Collections.emptyMap()), attachments);
                out.addProperty("logId", answer.id);
            }
            return Http.content(out);
        }
        if (r.seg(5).equals("action")) {
            // A button says it was pressed; a select's choice comes back as a press with the
            // chosen option's value.
            JsonObject action = loggedAction(t, c, actions);
            if (action == null) {
                return Http.fail(-300501, "unknown action");
            }
            Map<String, String> values = new HashMap<>();
            values.put("action", action.get("text").getAsString());
            if (action.has("options")) {
                for (JsonElement o : action.getAsJsonArray("options")) {
                    if (o.getAsJsonObject().get("value").getAsString().equals(str(actions, "actionValue"))) {
                        values.put("option", o.getAsJsonObject().get("text").getAsString());
                    }
                }
                if (!values.containsKey("option")) {
                    return Http.fail(-300501, "unknown option");
                }
            }
            botSays(t, c, app, fill(reply.get(action.has("options") ? "chosen" : "pressed").getAsString(), me, "", values), null);
            return Http.content(new com.google.gson.JsonPrimitive("ok"));
        }
        if (r.seg(5).equals("optional")) {
            String name = str(actions, "actionName");
            String typed = str(actions, "actionText").toLowerCase(Locale.ROOT);
            JsonArray options = new JsonArray();
            if (reply.has("dialog")) {
                for (JsonElement e : reply.getAsJsonObject("dialog").getAsJsonArray("elements")) {
                    JsonObject el = e.getAsJsonObject();
                    if (el.has("options") && (name.isEmpty() || name.equals(el.get("name").getAsString()))) {
                        for (JsonElement o : el.getAsJsonArray("options")) {
                            if (o.getAsJsonObject().get("text").getAsString().toLowerCase(Locale.ROOT).contains(typed)) {
                                options.add(o);
                            }
                        }
                    }
                }
            } else {
                // A select on the app's message: its options (the client filters them as typed).
                JsonObject action = loggedAction(t, c, actions);
                if (action != null && action.has("options")) {
                    options.addAll(action.getAsJsonArray("options"));
                }
            }
            JsonObject content = new JsonObject();
            content.add("options", options);
            return Http.content(content);
        }
        return null;
    }

    private MockResponse submitDialog(Http r, State.Tenant t, State.Member me, State.Channel c) {
        JsonObject q = r.jsonObject();
        String[] open = dialogs.get(q.has("triggerId") ? q.get("triggerId").getAsString() : "");
        if (open == null || !open[2].equals(c.id) || !open[3].equals(me.id)) {
            return Http.fail(-300501, "dialog not open");
        }
        JsonObject[] found = t.command(open[1]);
        JsonObject reply = found[1].getAsJsonObject("reply");
        JsonObject submission = q.has("submission") && q.get("submission").isJsonObject() ? q.getAsJsonObject("submission") : new JsonObject();
        JsonArray errors = new JsonArray();
        Map<String, String> values = new HashMap<>();
        for (JsonElement e : reply.getAsJsonObject("dialog").getAsJsonArray("elements")) {
            JsonObject el = e.getAsJsonObject();
            String name = el.get("name").getAsString();
            String v = submission.has(name) && !submission.get(name).isJsonNull() ? submission.get(name).getAsString() : "";
            String error = null;
            if (v.isEmpty() && !(el.has("optional") && el.get("optional").getAsBoolean())) {
                error = "required";
            } else if (el.has("maxLength") && v.length() > el.get("maxLength").getAsInt()) {
                error = "too long";
            } else if (el.has("minLength") && !v.isEmpty() && v.length() < el.get("minLength").getAsInt()) {
                error = "too short";
            } else if (el.has("options") && !v.isEmpty()) {
                boolean known = false;
                for (JsonElement o : el.getAsJsonArray("options")) {
                    known |= o.getAsJsonObject().get("value").getAsString().equals(v);
                }
                error = known ? null : "unknown option";
            }
            if (error != null) {
                JsonObject err = new JsonObject();
                err.addProperty("name", name);
                err.addProperty("error", error);
                errors.add(err);
            }
            values.put(name, v);
        }
        if (errors.size() == 0) {
            dialogs.remove(q.get("triggerId").getAsString());
            botSays(t, c, found[0], fill(reply.get("submitted").getAsString(), me, "", values), null);
        }
        JsonObject content = new JsonObject();
        content.add("errors", errors);
        return Http.content(content);
    }

    /**
     * The action the request names on the app's message it names (by log id and command token) in
     * the channel, or null.
     */
    private static JsonObject loggedAction(State.Tenant t, State.Channel c, JsonObject actions) {
        State.Log log = t.findLog(str(actions, "channelLogId"));
        if (log == null || log.attachments == null || !log.channelId.equals(c.id) || !str(actions, "cmdToken").equals(log.cmdToken)) {
            return null;
        }
        for (JsonElement a : log.attachments) {
            for (JsonElement e : a.getAsJsonObject().getAsJsonArray("actions")) {
                if (e.getAsJsonObject().get("name").getAsString().equals(str(actions, "actionName"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String fill(String template, State.Member me, String args, Map<String, String> values) {
        String out = template.replace("{member}", me.name).replace("{args}", args);
        for (Map.Entry<String, String> e : values.entrySet()) {
            out = out.replace("{" + e.getKey() + "}", e.getValue());
        }
        return out;
    }

    // ------------------------------------------------------------ VoIP

    private MockResponse voip(Http r) {
        if (r.is("POST", API + "/webrtc/join")) {
            return hub.join(r, null);
        }
        if (r.is("POST", API + "/webrtc/join/*")) {
            return hub.join(r, r.seg(5));
        }
        // …/webrtc/{start|room|message|leave|cancel}/{roomId}[/…]
        String roomId = r.segments.length > 5 ? r.seg(5) : "";
        Hub.Room room = hub.rooms.get(roomId);
        boolean mine = room != null && room.tenant == r.tenant && (r.me.id.equals(room.callerId) || r.me.id.equals(room.calleeId));
        if (r.is("GET", API + "/webrtc/room/*")) {
            JsonObject o = new JsonObject();
            o.addProperty("result", mine && !room.closed && !room.started);
            return Http.content(o);
        }
        // The other member's leave or cancel closed the room already: this member's own leave
        // (each side leaves when its call ends) succeeds and goes nowhere.
        if (mine && room.closed && (r.is("POST", API + "/webrtc/leave/*") || r.is("POST", API + "/webrtc/cancel/*/*"))) {
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            return Http.content(o);
        }
        if (!mine || room.closed) {
            return Http.fail(-800102, "room not found");
        }
        if (r.is("GET", API + "/webrtc/room/*/calling")) {
            JsonObject o = new JsonObject();
            o.addProperty("isRoomCalling", room.started);
            return Http.content(o);
        }
        if (r.is("POST", API + "/webrtc/start/*")) {
            room.started = true;
            JsonObject o = new JsonObject();
            o.addProperty("result", true);
            return Http.content(o);
        }
        if (r.is("POST", API + "/webrtc/message/*")) {
            return hub.message(r, room);
        }
        if (r.is("POST", API + "/webrtc/leave/*")) {
            JsonObject bye = new JsonObject();
            bye.addProperty("type", "bye");
            return hub.end(r, room, bye);
        }
        if (r.is("POST", API + "/webrtc/cancel/*/*")) {
            JsonObject cancel = new JsonObject();
            cancel.addProperty("type", "cancel");
            cancel.addProperty("reason", r.seg(6));
            return hub.end(r, room, cancel);
        }
        return null;
    }
}
