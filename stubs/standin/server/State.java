/*
 * Stand-in for the app's servers (not the real service): the in-memory state of the local
 * stand-in server, seeded from standin-data.json in this folder, and the JSON views the app reads.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

final class State {

    static final int TYPE_TEXT = 0;
    static final int TYPE_SYSTEM = 1;
    static final int TYPE_BOT = 3;
    static final int TYPE_FILE = 4;
    static final int TYPE_STICKER = 5;
    static final int TYPE_COMMAND = 6;
    static final int TYPE_FORWARD = 9;
    static final int TYPE_REPLY = 10;
    static final int FLAG_DELETED = 0x0001;
    static final int FLAG_EDITED = 0x0002;

    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject data;
    final List<Tenant> tenants = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> accessTokens = new HashMap<>();
    /** Fixed hosts: registered push tokens by app key and token, delivery receipts, audit logs. */
    final Map<String, Map<String, JsonObject>> pushTokens = new HashMap<>();
    final List<JsonElement> deliveryReceipts = new ArrayList<>();
    final List<JsonElement> auditLogs = new ArrayList<>();
    /** Pushes the servers send members' phones through Firebase (held here, as Firebase can't be had), by member id. */
    final Map<String, List<JsonObject>> pushes = new HashMap<>();
    private long nextId = 100000;

    State(Path dataFile) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement t : data.getAsJsonArray("tenants")) {
            tenants.add(new Tenant(this, t.getAsJsonObject()));
        }
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    static String randomToken() {
        byte[] b = new byte[18];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    Tenant tenantByHost(String host) {
        for (Tenant t : tenants) {
            if (t.domains.contains(host)) {
                return t;
            }
        }
        return null;
    }

    /** Every host name the stand-in answers for: fixed hosts plus each tenant's domains. */
    static List<String> hostNames(JsonObject data) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement e : data.getAsJsonArray("fixedHosts")) {
            names.add(e.getAsString());
        }
        for (JsonElement t : data.getAsJsonArray("tenants")) {
            for (JsonElement d : t.getAsJsonObject().getAsJsonArray("domains")) {
                names.add(d.getAsString());
            }
        }
        return new ArrayList<>(names);
    }

    Session signIn(Tenant tenant, Member member) {
        Session s = new Session();
        s.value = randomToken();
        s.accessToken = randomToken();
        s.tenant = tenant;
        s.member = member;
        sessions.put(s.value, s);
        accessTokens.put(s.accessToken, s);
        return s;
    }

    void signOut(Session s) {
        sessions.remove(s.value);
        accessTokens.remove(s.accessToken);
    }

    static final class Session {
        String value;
        String accessToken;
        Tenant tenant;
        Member member;
    }

    // ---------------------------------------------------------------- tenant

    static final class Tenant {
        final State state;
        final String id;
        final String name;
        final String code;
        final List<String> domains = new ArrayList<>();
        final JsonObject raw;
        final JsonObject settings;
        final Map<String, Department> departments = new LinkedHashMap<>();
        final Map<String, String> positions = new LinkedHashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Channel> channels = new LinkedHashMap<>();
        final Map<String, StoredFile> files = new HashMap<>();
        final List<JsonObject> apps = new ArrayList<>();
        final String orgId;

        Tenant(State state, JsonObject t) {
            this.state = state;
            this.raw = t;
            this.id = t.get("id").getAsString();
            this.name = t.get("name").getAsString();
            this.code = t.get("code").getAsString();
            for (JsonElement d : t.getAsJsonArray("domains")) {
                domains.add(d.getAsString().toLowerCase(Locale.ROOT));
            }
            this.settings = t.getAsJsonObject("settings");
            this.orgId = t.getAsJsonObject("organization").get("id").getAsString();
            for (JsonElement e : t.getAsJsonArray("departments")) {
                JsonObject o = e.getAsJsonObject();
                Department d = new Department();
                d.id = o.get("id").getAsString();
                d.name = o.get("name").getAsString();
                d.parentId = o.get("parentId").getAsString();
                d.displayOrder = o.get("displayOrder").getAsInt();
                d.displayFlag = !o.has("displayFlag") || o.get("displayFlag").getAsBoolean();
                departments.put(d.id, d);
            }
            for (JsonElement e : t.getAsJsonArray("positions")) {
                positions.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name").getAsString());
            }
            for (JsonElement e : t.getAsJsonArray("members")) {
                Member m = new Member(e.getAsJsonObject());
                members.put(m.id, m);
            }
            for (JsonElement e : t.getAsJsonArray("integrationApps")) {
                apps.add(e.getAsJsonObject());
            }
            for (JsonElement e : t.getAsJsonArray("channels")) {
                JsonObject o = e.getAsJsonObject();
                Channel c = new Channel();
                c.id = o.get("id").getAsString();
                c.type = o.get("type").getAsString();
                c.title = o.has("title") ? o.get("title").getAsString() : "";
                c.description = o.has("description") ? o.get("description").getAsString() : "";
                c.colorCode = o.has("colorCode") ? o.get("colorCode").getAsString() : "#7F8C8D";
                c.adminOnly = o.has("adminOnly") && o.get("adminOnly").getAsBoolean();
                c.mail = o.has("mail") ? o.getAsJsonObject("mail") : null;
                for (JsonElement m : o.getAsJsonArray("members")) {
                    c.join(m.getAsString(), 0);
                }
                if (o.has("admins")) {
                    for (JsonElement a : o.getAsJsonArray("admins")) {
                        c.admins.add(a.getAsString());
                    }
                }
                for (JsonElement m : o.getAsJsonArray("messages")) {
                    JsonObject mo = m.getAsJsonObject();
                    Log log = c.append(state.newId(), mo.get("sender").getAsString(), TYPE_TEXT, mo.get("text").getAsString());
                    log.sentAt = mo.get("sentAt").getAsLong();
                    c.updatedAt = log.sentAt;
                }
                if (o.has("readSeq")) {
                    for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("readSeq").entrySet()) {
                        c.readSeq.put(r.getKey(), r.getValue().getAsLong());
                    }
                }
                channels.put(c.id, c);
            }
        }

        JsonObject setting(String name) {
            return settings.has(name) ? settings.getAsJsonObject(name) : new JsonObject();
        }

        boolean settingFlag(String name) {
            return settings.has(name) && settings.get(name).getAsBoolean();
        }

        Member memberByLogin(String login) {
            if (login == null) {
                return null;
            }
            for (Member m : members.values()) {
                if (m.password != null && (login.equalsIgnoreCase(m.email) || login.equals(m.id)
                        || login.equalsIgnoreCase(m.nickname))) {
                    return m;
                }
            }
            return null;
        }

        JsonObject app(String appId) {
            for (JsonObject a : apps) {
                if (a.get("id").getAsString().equals(appId)) {
                    return a;
                }
            }
            return null;
        }

        /** The app and command for a command id (or command name), or null. */
        JsonObject[] command(String commandId) {
            for (JsonObject a : apps) {
                for (JsonElement c : a.getAsJsonArray("commands")) {
                    JsonObject co = c.getAsJsonObject();
                    if (co.get("id").getAsString().equals(commandId) || co.get("name").getAsString().equals(commandId)) {
                        return new JsonObject[]{a, co};
                    }
                }
            }
            return null;
        }

        String forbiddenExtension(String fileName) {
            JsonObject f = raw.getAsJsonObject("forbiddenFileExtensions");
            if (fileName == null || f == null || !f.getAsJsonObject("services").get("messenger").getAsBoolean()) {
                return null;
            }
            int dot = fileName.lastIndexOf('.');
            String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            for (JsonElement e : f.getAsJsonArray("extensions")) {
                if (e.getAsString().equalsIgnoreCase(ext)) {
                    return ext;
                }
            }
            return null;
        }

        /**
         * The error the tenant's mobile upload ACL of the messenger gives a member (-400203 the
         * service or member ACL, -400204 the IP ACL), or 0 where members may upload.
         */
        int uploadAclError() {
            for (JsonElement e : raw.getAsJsonArray("services")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("name").getAsString().equals("messenger-mobile-file-upload")) {
                    if (!s.get("use").getAsBoolean() || (s.has("memberAcl") && !s.get("memberAcl").getAsBoolean())) {
                        return -400203;
                    }
                    if (s.has("ipAcl") && !s.get("ipAcl").getAsBoolean()) {
                        return -400204;
                    }
                }
            }
            return 0;
        }

        long usageBytes(String memberId) {
            long sum = 0;
            for (StoredFile f : files.values()) {
                if (memberId == null || memberId.equals(f.memberId)) {
                    sum += f.bytes.length;
                }
            }
            return sum;
        }

        long limit(String key) {
            return raw.getAsJsonObject("storage").get(key).getAsLong();
        }

        String baseUrl() {
            return "https://" + domains.get(0);
        }

        // ---- JSON views ----

        JsonObject departmentRef(Department d) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(d.id));
            o.addProperty("name", d.name);
            o.addProperty("displayFlag", d.displayFlag);
            int count = 0;
            for (Member m : members.values()) {
                for (DeptPosition dp : m.departments) {
                    if (dp.departmentId.equals(d.id)) {
                        count++;
                    }
                }
            }
            o.addProperty("memberCount", count);
            boolean children = false;
            for (Department x : departments.values()) {
                children |= x.parentId.equals(d.id);
            }
            o.addProperty("hasDepartments", children);
            return o;
        }

        /** departmentMap and positionMap for the departments the given members belong to. */
        JsonObject memberReferences(Iterable<Member> list) {
            JsonObject deptMap = new JsonObject();
            JsonObject posMap = new JsonObject();
            for (Member m : list) {
                for (DeptPosition dp : m.departments) {
                    Department d = departments.get(dp.departmentId);
                    if (d != null) {
                        deptMap.add(d.id, departmentRef(d));
                    }
                    if (dp.positionId != null && positions.containsKey(dp.positionId)) {
                        JsonObject p = new JsonObject();
                        p.addProperty("id", Long.parseLong(dp.positionId));
                        p.addProperty("name", positions.get(dp.positionId));
                        posMap.add(dp.positionId, p);
                    }
                }
            }
            JsonObject refs = new JsonObject();
            refs.add("departmentMap", deptMap);
            refs.add("positionMap", posMap);
            return refs;
        }

        JsonObject organizationRef() {
            JsonObject org = raw.getAsJsonObject("organization");
            JsonObject map = new JsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("code", org.get("code").getAsString());
            o.addProperty("name", org.get("name").getAsString());
            map.add(orgId, o);
            return map;
        }

        /** A member as both the platform (ResponseMember) and messenger (Member) classes read it. */
        JsonObject memberJson(Member m) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("nickname", m.nickname);
            o.addProperty("englishName", m.englishName);
            o.addProperty("emailAddress", m.email);
            o.addProperty("tenantMemberRole", m.role);
            o.addProperty("defaultOrganizationId", orgId);
            o.addProperty("userCode", m.userCode);
            o.addProperty("phone", m.phone);
            o.addProperty("tel", m.tel);
            o.addProperty("locale", m.locale);
            o.addProperty("corporate", name);
            o.addProperty("status", m.status);
            DeptPosition primary = m.primary();
            if (primary != null) {
                Department d = departments.get(primary.departmentId);
                o.addProperty("department", d == null ? "" : d.name);
                o.addProperty("position", primary.positionId == null ? "" : positions.getOrDefault(primary.positionId, ""));
            } else {
                o.addProperty("department", m.departmentText);
                o.addProperty("position", m.positionText);
            }
            if (m.officeBegin != null) {
                JsonObject oh = new JsonObject();
                oh.addProperty("begin", m.officeBegin);
                oh.addProperty("end", m.officeEnd);
                o.add("officeHours", oh);
            }
            JsonObject img = new JsonObject();
            img.addProperty("url", "/messenger/membership/api/profile-image/" + m.id
                    + (m.profileImage == null ? "" : "?v=" + m.profileImage.id));
            o.add("profileImage", img);
            if (m.vacation != null) {
                o.add("vacation", m.vacation);
            }
            JsonArray list = new JsonArray();
            for (DeptPosition dp : m.departments) {
                JsonObject x = new JsonObject();
                x.addProperty("id", dp.id);
                x.addProperty("departmentId", dp.departmentId);
                x.addProperty("positionId", dp.positionId);
                x.addProperty("primaryFlag", dp.primary);
                Department d = departments.get(dp.departmentId);
                x.addProperty("displayOrder", d == null ? 0 : d.displayOrder);
                x.addProperty("parentDepartmentId", d == null ? "0" : d.parentId);
                list.add(x);
            }
            JsonObject additional = new JsonObject();
            additional.add("departmentMemberList", list);
            o.add("additional", additional);
            return o;
        }

        JsonObject channelJson(Channel c, Member viewer) {
            JsonObject o = new JsonObject();
            o.addProperty("channelId", c.id);
            o.addProperty("type", c.type);
            o.addProperty("updatedAt", c.updatedAt);
            o.addProperty("flag", c.flag);
            if ("direct".equals(c.type)) {
                for (String id : c.members) {
                    if (!id.equals(viewer.id)) {
                        o.addProperty("opponentId", id);
                    }
                }
            }
            o.addProperty("title", c.title);
            o.addProperty("description", c.description);
            JsonArray ms = new JsonArray();
            c.members.forEach(ms::add);
            o.add("members", ms);
            o.add("preferences", preferencesJson(c.preferences(viewer.id)));
            o.addProperty("colorCode", c.colorCode);
            if (c.imageId != null) {
                JsonObject img = new JsonObject();
                img.addProperty("original", c.imageId);
                img.addProperty("thumbnail", c.imageId);
                o.add("image", img);
            }
            o.addProperty("startSeq", c.startSeq.getOrDefault(viewer.id, 0L));
            o.addProperty("seq", c.seq);
            o.addProperty("readSeq", c.readSeq.getOrDefault(viewer.id, 0L));
            o.addProperty("unreadCount", c.unreadCount(viewer.id));
            o.addProperty("mentionCount", c.mentionCount(viewer.id));
            o.addProperty("displayed", c.displayed.getOrDefault(viewer.id, true));
            o.addProperty("translate", c.translate);
            o.add("management", managementJson(c));
            return o;
        }

        JsonObject managementJson(Channel c) {
            JsonObject o = new JsonObject();
            o.addProperty("channelId", c.id);
            o.addProperty("adminOnly", c.adminOnly);
            JsonArray ids = new JsonArray();
            c.admins.forEach(ids::add);
            o.add("adminIds", ids);
            return o;
        }

        /** A log as the viewer sees it: the counts are the viewer's counts in the log's channel. */
        JsonObject logJson(Log l, Member viewer) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("channelId", l.channelId);
            o.addProperty("flags", l.flags);
            o.addProperty("senderId", l.senderId);
            if (l.customName != null) {
                o.addProperty("customName", l.customName);
                o.addProperty("customIconUrl", l.customIconUrl);
            }
            o.addProperty("sentAt", l.sentAt);
            o.addProperty("startSeq", l.seq);
            o.addProperty("lastSeq", l.seq);
            o.addProperty("seq", l.seq);
            o.addProperty("text", l.text);
            o.addProperty("type", l.type);
            Channel c = channels.get(l.channelId);
            if (c != null && viewer != null) {
                o.addProperty("unreadCount", c.unreadCount(viewer.id));
                o.addProperty("mentionCount", c.mentionCount(viewer.id));
            }
            if (l.file != null) {
                StoredFile f = l.file;
                JsonObject fo = new JsonObject();
                fo.addProperty("id", f.id);
                fo.addProperty("channelId", f.channelId);
                fo.addProperty("memberId", f.memberId);
                fo.addProperty("orgId", orgId);
                fo.addProperty("fileName", f.name);
                fo.addProperty("title", f.name);
                fo.addProperty("fileSize", f.bytes.length);
                fo.addProperty("mimeType", f.mime);
                fo.addProperty("createdAt", f.createdAt);
                fo.addProperty("updatedAt", f.createdAt);
                fo.addProperty("expireAt", f.createdAt + 365L * 24 * 3600 * 1000);
                fo.addProperty("thumb", f.mime != null && f.mime.startsWith("image/"));
                if (f.thumbs != null) {
                    fo.add("thumbsJson", f.thumbs);
                }
                fo.addProperty("publicYn", 0);
                fo.addProperty("forbiddenExtensionFlag", forbiddenExtension(f.name) != null);
                o.add("file", fo);
            }
            if (l.token != null) {
                o.addProperty("token", l.token);
            }
            if (l.cmdToken != null) {
                o.addProperty("cmdToken", l.cmdToken);
            }
            if (l.originalLogId != null) {
                o.addProperty("originalLogId", l.originalLogId);
            }
            if (l.attachments != null) {
                o.add("attachments", l.attachments);
            }
            return o;
        }

        /** originalLogMap for the replies among the given logs, keyed by numeric log id. */
        JsonObject originalLogRefs(List<Log> logs, Member viewer) {
            JsonObject map = new JsonObject();
            for (Log l : logs) {
                if (l.originalLogId != null) {
                    Log original = findLog(l.originalLogId);
                    if (original != null) {
                        map.add(original.id, logJson(original, viewer));
                    }
                }
            }
            JsonObject refs = new JsonObject();
            refs.add("originalLogMap", map);
            return refs;
        }

        Log findLog(String logId) {
            for (Channel c : channels.values()) {
                for (Log l : c.logs) {
                    if (l.id.equals(logId)) {
                        return l;
                    }
                }
            }
            return null;
        }

        static JsonArray preferencesJson(Map<String, Map<String, String>> prefs) {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, String>> e : prefs.entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("category", e.getKey());
                JsonObject v = new JsonObject();
                e.getValue().forEach(v::addProperty);
                p.add("value", v);
                out.add(p);
            }
            return out;
        }
    }

    static final class Department {
        String id;
        String name;
        String parentId;
        int displayOrder;
        boolean displayFlag;
    }

    static final class DeptPosition {
        String id;
        String departmentId;
        String positionId;
        boolean primary;
    }

    // ---------------------------------------------------------------- member

    static final class Member {
        final String id;
        String name;
        String nickname;
        String englishName;
        final String email;
        final String password;
        final String role;
        final String userCode;
        String phone;
        String tel;
        final String locale;
        String officeBegin;
        String officeEnd;
        /** Free-text department/position a member typed in the profile when it has none from the chart. */
        String departmentText = "";
        String positionText = "";
        final List<DeptPosition> departments = new ArrayList<>();
        JsonObject vacation;
        StoredFile profileImage;
        String status = "OFFLINE";
        long lastOnlineAt;
        String lastChannelId = "";
        boolean voip = true;
        boolean useStreamChannel = true;
        final Map<String, Map<String, String>> preferences = new LinkedHashMap<>();
        final List<Folder> folders = new ArrayList<>();
        final List<Favorite> favorites = new ArrayList<>();

        Member(JsonObject o) {
            id = o.get("id").getAsString();
            name = o.get("name").getAsString();
            nickname = str(o, "nickname");
            englishName = str(o, "englishName");
            email = str(o, "emailAddress");
            password = o.has("password") ? o.get("password").getAsString() : null;
            role = str(o, "role");
            userCode = str(o, "userCode");
            phone = str(o, "phone");
            tel = str(o, "tel");
            locale = o.has("locale") ? o.get("locale").getAsString() : "en_US";
            if (o.has("officeHours")) {
                officeBegin = o.getAsJsonObject("officeHours").get("begin").getAsString();
                officeEnd = o.getAsJsonObject("officeHours").get("end").getAsString();
            }
            int n = 0;
            for (JsonElement e : o.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                DeptPosition dp = new DeptPosition();
                dp.id = id + "0" + (++n);
                dp.departmentId = d.get("departmentId").getAsString();
                dp.positionId = d.has("positionId") ? d.get("positionId").getAsString() : null;
                dp.primary = d.get("primary").getAsBoolean();
                departments.add(dp);
            }
            Map<String, String> notification = new LinkedHashMap<>();
            notification.put("push", "loud");
            notification.put("notification", "on");
            notification.put("newMsgSound", "default");
            preferences.put("notification", notification);
            Map<String, String> lang = new LinkedHashMap<>();
            lang.put("lang", locale.substring(0, 2));
            preferences.put("lang", lang);
        }

        private static String str(JsonObject o, String key) {
            return o.has(key) ? o.get(key).getAsString() : "";
        }

        DeptPosition primary() {
            for (DeptPosition dp : departments) {
                if (dp.primary) {
                    return dp;
                }
            }
            return null;
        }

        boolean isBot() {
            return "bot".equals(role);
        }
    }

    static final class Folder {
        String id;
        String title;
        long createdAt;
        final List<Favorite> channels = new ArrayList<>();
    }

    static final class Favorite {
        String id;
        String channelId;
        String memberId;
    }

    // ---------------------------------------------------------------- channel

    static final class Channel {
        String id;
        String type;
        String title = "";
        String description = "";
        String colorCode = "#7F8C8D";
        String flag = "normal";
        long updatedAt = System.currentTimeMillis();
        final List<String> members = new ArrayList<>();
        final Set<String> admins = new LinkedHashSet<>();
        boolean adminOnly;
        final Map<String, Long> readSeq = new HashMap<>();
        final Map<String, Long> startSeq = new HashMap<>();
        final Map<String, Boolean> displayed = new HashMap<>();
        final Map<String, Map<String, Map<String, String>>> prefs = new HashMap<>();
        int translate;
        String imageId;
        final List<Log> logs = new ArrayList<>();
        long seq;
        final List<Notice> notices = new ArrayList<>();
        String topNoticeId;
        JsonObject mail;

        boolean has(String memberId) {
            return members.contains(memberId);
        }

        void join(String memberId, long start) {
            if (!members.contains(memberId)) {
                members.add(memberId);
            }
            startSeq.put(memberId, start);
            readSeq.put(memberId, Math.max(start, readSeq.getOrDefault(memberId, 0L)));
            displayed.put(memberId, true);
        }

        void leave(String memberId) {
            members.remove(memberId);
            admins.remove(memberId);
            readSeq.remove(memberId);
            startSeq.remove(memberId);
            displayed.remove(memberId);
            prefs.remove(memberId);
        }

        Log append(String logId, String senderId, int type, String text) {
            Log l = new Log();
            l.id = logId;
            l.channelId = id;
            l.senderId = senderId;
            l.type = type;
            l.text = text;
            l.seq = ++seq;
            l.sentAt = System.currentTimeMillis();
            logs.add(l);
            updatedAt = l.sentAt;
            return l;
        }

        Log bySeqOrId(String logId) {
            for (Log l : logs) {
                if (l.id.equals(logId)) {
                    return l;
                }
            }
            return null;
        }

        /** Logs after the member's read position that others sent and that are not deleted. */
        int unreadCount(String memberId) {
            long read = readSeq.getOrDefault(memberId, 0L);
            int n = 0;
            for (Log l : logs) {
                if (l.seq > read && !memberId.equals(l.senderId) && (l.flags & FLAG_DELETED) == 0) {
                    n++;
                }
            }
            return n;
        }

        int mentionCount(String memberId) {
            long read = readSeq.getOrDefault(memberId, 0L);
            int n = 0;
            for (Log l : logs) {
                if (l.seq > read && !memberId.equals(l.senderId) && (l.flags & FLAG_DELETED) == 0
                        && mentions(l, memberId)) {
                    n++;
                }
            }
            return n;
        }

        /** Mentions are markdown links to dorvitro://{tenant}/members/{id} or …/channels/{id}. */
        boolean mentions(Log l, String memberId) {
            return l.text != null && (l.text.contains("/members/" + memberId + " ") || l.text.contains("/members/" + memberId + ")")
                    || mentionsChannel(l));
        }

        boolean mentionsChannel(Log l) {
            return l.text != null && (l.text.contains("/channels/" + id + " ") || l.text.contains("/channels/" + id + ")"));
        }

        Map<String, Map<String, String>> preferences(String memberId) {
            return prefs.computeIfAbsent(memberId, k -> {
                Map<String, Map<String, String>> p = new LinkedHashMap<>();
                Map<String, String> notification = new LinkedHashMap<>();
                notification.put("push", "loud");
                notification.put("notification", "on");
                notification.put("newMsgSound", "default");
                p.put("notification", notification);
                Map<String, String> lang = new LinkedHashMap<>();
                lang.put("lang", "");
                p.put("lang", lang);
                return p;
            });
        }
    }

    static final class Log {
        String id;
        String channelId;
        String senderId;
        String text;
        int type;
        int flags;
        long sentAt;
        long seq;
        String originalLogId;
        String customName;
        String customIconUrl;
        String token;
        String cmdToken;
        StoredFile file;
        /** An app's message's attachments (with their actions), as the client reads them. */
        JsonArray attachments;
    }

    static final class Notice {
        String noticeId;
        String logId;
        String text;
    }

    static final class StoredFile {
        String id;
        String channelId;
        String memberId;
        String name;
        String mime;
        byte[] bytes;
        long createdAt;
        /** An image's thumbnail data (read once, when it is stored); null for other files. */
        JsonObject thumbs;

        /**
         * An image's thumbnail data, its size; its own bytes serve as the thumbnail
         * (file/{id}?isThumb=true). Null for other files.
         */
        JsonObject thumbsJson() {
            try {
                BufferedImage image = mime != null && mime.startsWith("image/") ? ImageIO.read(new ByteArrayInputStream(bytes)) : null;
                if (image == null) {
                    return null;
                }
                JsonObject original = new JsonObject();
                original.addProperty("width", image.getWidth());
                original.addProperty("height", image.getHeight());
                JsonObject thumbs = new JsonObject();
                thumbs.add("original", original);
                return thumbs;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
