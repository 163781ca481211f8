/*
 * Stand-in for the app's servers (not the real service): the tenant's platform endpoints
 * (/v2/mapi/...) and the web sign-in pages (/auth/...) of the local stand-in server.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class PlatformApi {

    private final State state;
    private final Hub hub;

    PlatformApi(State state, Hub hub) {
        this.state = state;
        this.hub = hub;
    }

    // ---------------------------------------------------------------- sign-in pages

    /** /auth/... : the login WebView's pages. Null when the path is not one of them. */
    MockResponse auth(Http req, State.Tenant t) {
        if (req.matches("/auth/mobile/aos/signin") && req.method.equals("GET")) {
            return signInPage(req.query("nextUrl", "/"), null);
        }
        if (req.matches("/auth/mobile/aos/signin") && req.method.equals("POST")) {
            Map<String, String> form = req.form();
            String next = form.getOrDefault("nextUrl", "/");
            State.Member m = t.memberByLogin(form.get("username"));
            if (m == null || !m.password.equals(form.get("password"))) {
                return signInPage(next, "Wrong user or password.");
            }
            State.Session s = state.signIn(t, m);
            String location = "https://" + req.host + "/auth/signin/finalize?nextUrl="
                    + URLEncoder.encode(next, StandardCharsets.UTF_8);
            return Http.redirect(location)
                    .addHeader("Set-Cookie", "SESSION=" + s.value + "; Path=/; Secure; HttpOnly");
        }
        if (req.matches("/auth/signin/finalize")) {
            State.Session s = StandInServer.session(req, state, t);
            if (s == null) {
                return Http.redirect("https://" + req.host + "/auth/mobile/aos/signin?nextUrl=%2F");
            }
            return Http.html(200, "<p>Signed in as " + Http.escape(s.member.name) + ".</p>");
        }
        if (req.matches("/auth/signout")) {
            State.Session s = StandInServer.session(req, state, t);
            if (s != null) {
                state.signOut(s);
            }
            return Http.redirect("https://" + req.host + "/auth/mobile/aos/signin?nextUrl=%2F")
                    .addHeader("Set-Cookie", "SESSION=; Path=/; Max-Age=0; Secure; HttpOnly");
        }
        return null;
    }

    private static MockResponse signInPage(String next, String error) {
        return Http.html(200, "<h1>Sign in</h1>"
                + (error == null ? "" : "<p id=\"error\">" + Http.escape(error) + "</p>")
                + "<form method=\"post\" action=\"/auth/mobile/aos/signin\">"
                + "<input type=\"hidden\" name=\"nextUrl\" value=\"" + Http.escape(next) + "\">"
                + "<p><label>User <input name=\"username\" autocomplete=\"username\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    /** GET /v2/mapi/tenants/{domain}: the one call made before a session exists. */
    MockResponse tenant(Http req) {
        State.Tenant t = state.tenantByHost(req.seg(3).toLowerCase(Locale.ROOT));
        if (t == null) {
            // -100201 is the code the login screen reads as "no such tenant".
            return Http.fail(-100201, "tenant not found");
        }
        JsonObject c = new JsonObject();
        c.addProperty("tenantId", t.id);
        c.addProperty("id", t.id);
        c.addProperty("name", t.name);
        c.addProperty("secondExpiredAt", t.raw.get("secondExpiredAt").getAsString());
        c.addProperty("conversionNoticeFlag", t.raw.get("conversionNoticeFlag").getAsBoolean());
        return Http.content(c);
    }

    // ---------------------------------------------------------------- /v2/mapi (session checked)

    MockResponse handle(Http req) {
        State.Tenant t = req.tenant;
        State.Member me = req.me;
        if (req.is("GET", "/v2/mapi/members/me")) {
            JsonObject c = t.memberJson(me);
            c.addProperty("tenantId", t.id);
            c.addProperty("enableNewFeature", true);
            JsonObject refs = t.memberReferences(List.of(me));
            refs.add("organizationMap", t.organizationRef());
            return Http.content(c, refs);
        }
        if (req.is("GET", "/v2/mapi/subscription")) {
            JsonObject sub = t.raw.getAsJsonObject("subscription");
            JsonObject c = new JsonObject();
            c.add("plan", sub.get("plan"));
            c.add("code", sub.get("code"));
            JsonArray services = new JsonArray();
            for (JsonElement s : sub.getAsJsonArray("services")) {
                JsonObject o = new JsonObject();
                o.add("name", s);
                services.add(o);
            }
            c.add("services", services);
            return Http.content(c);
        }
        if (req.is("GET", "/v2/mapi/members/me/services")) {
            return Http.contents(t.raw.getAsJsonArray("services").deepCopy());
        }
        if (req.is("GET", "/v2/mapi/settings/translator")) {
            JsonObject v = new JsonObject();
            v.addProperty("enabled", t.settingFlag("translator"));
            return value(v);
        }
        if (req.is("GET", "/v2/mapi/settings/system-channel-commands")) {
            return value(t.setting("systemChannelCommands").deepCopy());
        }
        if (req.is("GET", "/v2/mapi/settings/messenger.general")) {
            return value(t.setting("messengerGeneral").deepCopy());
        }
        if (req.is("GET", "/v2/mapi/settings/calendar.general")) {
            JsonObject conferencing = new JsonObject();
            conferencing.addProperty("use", t.settingFlag("calendarConferencing"));
            JsonObject v = new JsonObject();
            v.add("conferencing", conferencing);
            return value(v);
        }
        if (req.is("GET", "/v2/mapi/settings/organization-chart")) {
            JsonObject v = new JsonObject();
            v.addProperty("use", t.settingFlag("organizationChart"));
            return value(v);
        }
        if (req.is("GET", "/v2/mapi/organizations/*/settings/forbidden-file-extensions")) {
            JsonObject o = new JsonObject();
            o.addProperty("organizationId", t.orgId);
            o.add("value", t.raw.getAsJsonObject("forbiddenFileExtensions").deepCopy());
            JsonArray list = new JsonArray();
            list.add(o);
            return Http.contents(list);
        }
        if (req.is("GET", "/v2/mapi/preview/file-extensions")) {
            JsonObject c = new JsonObject();
            c.add("extensions", t.settings.getAsJsonArray("previewFileExtensions").deepCopy());
            return Http.content(c);
        }
        if (req.is("GET", "/v2/mapi/organizations/*/settings/personal.profile")) {
            JsonObject v = new JsonObject();
            for (Map.Entry<String, JsonElement> e : t.setting("personalProfile").entrySet()) {
                JsonObject editable = new JsonObject();
                editable.addProperty("editable", e.getValue().getAsBoolean());
                v.add(e.getKey(), editable);
            }
            return value(v);
        }
        if (req.is("POST", "/v2/mapi/departments/fetch-organization-chart")) {
            JsonArray list = new JsonArray();
            JsonObject map = new JsonObject();
            for (State.Department d : t.departments.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("departmentId", Long.parseLong(d.id));
                o.addProperty("primaryFlag", false);
                o.addProperty("displayOrder", d.displayOrder);
                o.addProperty("parentDepartmentId", Long.parseLong(d.parentId));
                list.add(o);
                map.add(d.id, t.departmentRef(d));
            }
            JsonObject refs = new JsonObject();
            refs.add("departmentMap", map);
            return Http.contents(list, list.size(), refs);
        }
        if (req.is("GET", "/v2/mapi/members")) {
            List<State.Member> all = new ArrayList<>(t.members.values());
            int size = (int) req.queryLong("size", 100);
            int page = (int) req.queryLong("page", 0);
            return memberList(t, all, page * size, size);
        }
        if (req.is("POST", "/v2/mapi/members/fetch-by-department")) {
            String dept = req.query("departmentId", "");
            boolean sub = Boolean.parseBoolean(req.query("includeSubDept", "false"));
            List<State.Member> in = new ArrayList<>();
            for (State.Member m : t.members.values()) {
                for (State.DeptPosition dp : m.departments) {
                    if (dp.departmentId.equals(dept) || (sub && isBelow(t, dp.departmentId, dept))) {
                        in.add(m);
                        break;
                    }
                }
            }
            // The app sends the offset of the first row it wants as "page".
            return memberList(t, in, (int) req.queryLong("page", 0), (int) req.queryLong("size", 20));
        }
        if (req.is("POST", "/v2/mapi/members/search")) {
            JsonObject q = req.jsonObject();
            String all = q.has("all") && !q.get("all").isJsonNull() ? q.get("all").getAsString().toLowerCase(Locale.ROOT) : "";
            int size = q.has("size") ? q.get("size").getAsInt() : 30;
            int page = q.has("page") ? q.get("page").getAsInt() : 1;
            List<JsonObject> hits = new ArrayList<>();
            for (State.Member m : t.members.values()) {
                if (m.isBot()) {
                    continue;
                }
                if (contains(m.name, all) || contains(m.nickname, all) || contains(m.email, all)
                        || contains(m.englishName, all) || contains(m.userCode, all)) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("type", "member");
                    hit.add("member", t.memberJson(m));
                    hits.add(hit);
                }
            }
            JsonArray out = new JsonArray();
            for (int i = Math.max(0, (page - 1) * size); i < hits.size() && out.size() < size; i++) {
                out.add(hits.get(i));
            }
            return Http.contents(out, hits.size(), null);
        }
        if (req.is("POST", "/v2/mapi/members/fetch")) {
            JsonObject q = req.jsonObject();
            List<State.Member> found = new ArrayList<>();
            if (q.has("idList")) {
                for (JsonElement id : q.getAsJsonArray("idList")) {
                    State.Member m = t.members.get(id.getAsString());
                    if (m != null) {
                        found.add(m);
                    }
                }
            }
            return memberList(t, found, 0, Math.max(found.size(), 1));
        }
        if (req.is("PUT", "/v2/mapi/members/me")) {
            JsonObject q = req.jsonObject();
            if (q.has("officeHours") && q.get("officeHours").isJsonObject()) {
                JsonObject oh = q.getAsJsonObject("officeHours");
                me.officeBegin = oh.get("begin").getAsString();
                me.officeEnd = oh.get("end").getAsString();
            }
            if (q.has("name") && !q.get("name").getAsString().isEmpty()) {
                me.name = q.get("name").getAsString();
            }
            if (q.has("nickname")) {
                me.nickname = q.get("nickname").getAsString();
            }
            if (q.has("phone")) {
                me.phone = q.get("phone").getAsString();
            }
            if (q.has("tel")) {
                me.tel = q.get("tel").getAsString();
            }
            if (q.has("department")) {
                me.departmentText = q.get("department").getAsString();
            }
            if (q.has("position")) {
                me.positionText = q.get("position").getAsString();
            }
            hub.member(t, me);
            return Http.ok();
        }
        if (req.is("GET", "/v2/mapi/members/*/settings/common.vacation")
                || req.is("PUT", "/v2/mapi/members/*/settings/common.vacation")) {
            State.Member m = t.members.get(req.seg(3));
            if (m == null) {
                return Http.fail(-400300, "member not found");
            }
            if (req.method.equals("PUT")) {
                if (m != me) {
                    return Http.fail(-400301, "only the member may change the vacation");
                }
                m.vacation = req.jsonObject();
                hub.member(t, m);
                return Http.ok();
            }
            JsonObject c = new JsonObject();
            c.addProperty("name", "common.vacation");
            if (m.vacation != null) {
                c.add("value", m.vacation);
            } else {
                JsonObject hidden = new JsonObject();
                hidden.addProperty("type", "hidden");
                c.add("value", hidden);
            }
            return Http.content(c);
        }
        if (req.is("GET", "/v2/mapi/members/*")) {
            State.Member m = t.members.get(req.seg(3));
            if (m == null) {
                return Http.fail(-400300, "member not found");
            }
            return Http.content(t.memberJson(m), t.memberReferences(List.of(m)));
        }
        if (req.is("GET", "/v2/mapi/posts/*")) {
            for (JsonElement p : t.raw.getAsJsonArray("posts")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(req.seg(3))) {
                    JsonObject projects = new JsonObject();
                    for (JsonElement pr : t.raw.getAsJsonArray("projects")) {
                        projects.add(pr.getAsJsonObject().get("id").getAsString(), pr);
                    }
                    JsonObject refs = new JsonObject();
                    refs.add("projectMap", projects);
                    return Http.content(p, refs);
                }
            }
            return Http.fail(-400400, "post not found");
        }
        if (req.path().startsWith("/v2/mapi/metering/")) {
            return metering(req, t, me);
        }
        return null;
    }

    private static MockResponse value(JsonObject value) {
        JsonObject c = new JsonObject();
        c.add("value", value);
        return Http.content(c);
    }

    private static boolean contains(String s, String q) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(q);
    }

    private static boolean isBelow(State.Tenant t, String deptId, String ancestor) {
        State.Department d = t.departments.get(deptId);
        while (d != null && !"0".equals(d.parentId)) {
            if (d.parentId.equals(ancestor)) {
                return true;
            }
            d = t.departments.get(d.parentId);
        }
        return false;
    }

    private static MockResponse memberList(State.Tenant t, List<State.Member> all, int offset, int size) {
        JsonArray out = new JsonArray();
        List<State.Member> page = new ArrayList<>();
        for (int i = Math.max(0, offset); i < all.size() && page.size() < size; i++) {
            page.add(all.get(i));
            out.add(t.memberJson(all.get(i)));
        }
        return Http.contents(out, all.size(), t.memberReferences(page));
    }

    private static MockResponse metering(Http req, State.Tenant t, State.Member me) {
        long mine = t.usageBytes(me.id);
        long all = t.usageBytes(null);
        JsonObject member = usage(mine, t.limit("memberLimitBytes"));
        JsonObject tenant = usage(all, t.limit("tenantLimitBytes"));
        if (req.is("GET", "/v2/mapi/metering/usage")) {
            return Http.result(tenant);
        }
        if (req.is("GET", "/v2/mapi/metering/members/me/usage")) {
            return Http.result(member);
        }
        if (req.is("GET", "/v2/mapi/metering/projects/*/service-usages/*")) {
            JsonObject r = new JsonObject();
            r.add("tenant", tenant);
            r.add("member", member);
            r.add("project", usage(0, t.limit("tenantLimitBytes")));
            return Http.result(r);
        }
        if (req.is("GET", "/v2/mapi/metering/members/me/detail-usage")) {
            JsonObject detail = new JsonObject();
            detail.addProperty("code", "messenger");
            detail.addProperty("name", "Messenger files");
            detail.addProperty("usageBytes", mine);
            JsonArray details = new JsonArray();
            details.add(detail);
            JsonObject service = new JsonObject();
            service.addProperty("code", "messenger");
            service.addProperty("name", "Messenger");
            service.addProperty("usageBytes", mine);
            service.add("details", details);
            JsonArray services = new JsonArray();
            services.add(service);
            member.add("services", services);
            return Http.result(member);
        }
        if (req.is("GET", "/v2/mapi/metering/messenger-usage")) {
            JsonObject r = new JsonObject();
            r.addProperty("usageBytes", all);
            r.add("tenant", tenant);
            return Http.result(r);
        }
        return null;
    }

    private static JsonObject usage(long used, long limit) {
        JsonObject o = new JsonObject();
        o.addProperty("usageBytes", used);
        o.addProperty("limitBytes", limit);
        o.addProperty("almostOver", used >= limit * 9 / 10);
        o.addProperty("over", used >= limit);
        return o;
    }

    /** GET /preview-pages/messenger/{channelId}-{fileId}: a plain page for a file the viewer may see. */
    MockResponse preview(Http req) {
        String[] ids = req.seg(2).split("-", 2);
        State.Channel c = ids.length == 2 ? req.tenant.channels.get(ids[0]) : null;
        State.StoredFile f = c == null ? null : req.tenant.files.get(ids[1]);
        if (c == null || f == null || !c.has(req.me.id) || !c.id.equals(f.channelId)) {
            return Http.html(404, "<p>No such file.</p>");
        }
        String body = f.mime != null && f.mime.startsWith("text/")
                ? "<pre>" + Http.escape(new String(f.bytes, StandardCharsets.UTF_8)) + "</pre>"
                : "<p>" + f.bytes.length + " bytes</p>";
        return Http.html(200, "<h1>" + Http.escape(f.name) + "</h1>" + body);
    }
}
