/*
 * Stand-in for the app's servers (not the real service): one local HTTPS server (OkHttp's
 * MockWebServer with one dispatcher) that answers, on the loopback port 443, for the tenant
 * domains of standin-data.json and the fixed hosts the app names. Runs alone through main
 * (README.md, "Stand-in server") or inside a test JVM through ensureStarted().
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StandInServer extends Dispatcher {

    /** System properties: the data file, the folder of the certificate files, the port. */
    public static final String DATA = "standin.data";
    public static final String DIR = "standin.dir";
    public static final String PORT = "standin.port";

    private static StandInServer inProcess;
    /** Held so the level set in ensureStarted stays (java.util.logging keeps loggers weakly). */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer server = new MockWebServer();
    private final State state;
    private final Hub hub;
    private final PlatformApi platform;
    private final MessengerApi messenger;
    private final FixedHosts fixed;

    private StandInServer(State state) {
        this.state = state;
        this.hub = new Hub(state);
        this.platform = new PlatformApi(state, hub);
        this.messenger = new MessengerApi(state, hub);
        this.fixed = new FixedHosts(state);
    }

    static Path dataFile() {
        return Paths.get(System.getProperty(DATA, "stubs/standin/server/standin-data.json"));
    }

    static Path certificateDir() {
        return Paths.get(System.getProperty(DIR, "target/standin"));
    }

    /**
     * Starts the stand-in in this JVM once. Clients reach it by host name, so the JVM needs
     * jdk.net.hosts.file and javax.net.ssl.trustStore pointing at the files Certificates made (the
     * surefire argLine sets both). A stand-in already listening on the port is used instead.
     */
    public static synchronized void ensureStarted() throws IOException {
        if (inProcess != null) {
            return;
        }
        try {
            Certificates.ensure(dataFile(), certificateDir());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        StandInServer s = new StandInServer(new State(dataFile()));
        // One INFO line per request is too much inside a test run; main keeps them.
        SERVER_LOG.setLevel(Level.WARNING);
        try {
            s.start();
        } catch (BindException e) {
            // Someone runs the stand-in alone already (main); its answers are the same.
            return;
        }
        inProcess = s;
    }

    /**
     * A copy of what the fixed hosts of the stand-in started in this JVM hold: "logs" (bodies
     * posted to the log host), "deliveryReceipts" (receipts posted to the collector, with their
     * appKey), "pushTokens:{appKey}" (registered tokens of that app key) or "pushes:{memberId}" (the
     * data of the pushes sent to the member's phones, oldest first).
     */
    public static synchronized JsonArray held(String what) {
        if (inProcess == null) {
            throw new IllegalStateException("no stand-in was started in this JVM");
        }
        State state = inProcess.state;
        JsonArray out = new JsonArray();
        synchronized (state) {
            if (what.equals("logs")) {
                state.auditLogs.forEach(e -> out.add(e.deepCopy()));
            } else if (what.equals("deliveryReceipts")) {
                state.deliveryReceipts.forEach(e -> out.add(e.deepCopy()));
            } else if (what.startsWith("pushes:")) {
                state.pushes.getOrDefault(what.substring("pushes:".length()), Collections.emptyList())
                        .forEach(e -> out.add(e.deepCopy()));
            } else if (what.startsWith("pushTokens:")) {
                state.pushTokens.getOrDefault(what.substring("pushTokens:".length()), Collections.emptyMap())
                        .values().forEach(e -> out.add(e.deepCopy()));
            } else {
                throw new IllegalArgumentException(what);
            }
        }
        return out;
    }

    /**
     * Changes, in place, the data of the stand-in started in this JVM that its answers read as
     * they are asked (the launching answers, a tenant's trial dates, subscription and services),
     * as the operator of the real servers would change them. Tests put back what they change.
     */
    public static synchronized void editData(Consumer<JsonObject> edit) {
        if (inProcess == null) {
            throw new IllegalStateException("no stand-in was started in this JVM");
        }
        synchronized (inProcess.state) {
            edit.accept(inProcess.state.data);
        }
    }

    /** The stand-in started in this JVM drops its members' sockets, as a server restarting does. */
    public static synchronized void dropSockets() {
        dropSockets(1001, "going away");
    }

    /** The same with the close code given, e.g. 1000 (normal closure), as a server ending a session does. */
    public static synchronized void dropSockets(int code, String reason) {
        if (inProcess == null) {
            throw new IllegalStateException("no stand-in was started in this JVM");
        }
        inProcess.hub.dropMemberSockets(code, reason);
    }

    private void start() throws IOException {
        int port = Integer.parseInt(System.getProperty(PORT, "443"));
        server.useHttps(sslContext().getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(this);
        server.start(Certificates.loopback(), port);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(certificateDir().resolve(Certificates.KEY_STORE))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, Certificates.PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, Certificates.PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty(DATA, args[0]);
        }
        if (args.length > 1) {
            System.setProperty(DIR, args[1]);
        }
        Certificates.ensure(dataFile(), certificateDir());
        State state = new State(dataFile());
        StandInServer s = new StandInServer(state);
        s.start();
        Path dir = certificateDir().toAbsolutePath();
        System.out.println("Stand-in server on https://" + Certificates.loopback().getHostAddress() + ":" + s.server.getPort());
        System.out.println("Host names: " + String.join(" ", State.hostNames(state.data)));
        System.out.println("Clients: -Djdk.net.hosts.file=" + dir.resolve(Certificates.HOSTS)
                + " -Djavax.net.ssl.trustStore=" + dir.resolve(Certificates.TRUST_STORE)
                + " -Djavax.net.ssl.trustStorePassword=" + Certificates.PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        for (State.Tenant t : state.tenants) {
            for (State.Member m : t.members.values()) {
                if (m.password != null) {
                    System.out.println("  " + t.domains + " " + m.email + " / " + m.password);
                }
            }
        }
        Thread.currentThread().join();
    }

    /** The session a request carries: cookie SESSION* (any suffix), or header SESSION / session. */
    static State.Session session(Http r, State state, State.Tenant t) {
        String header = r.header("SESSION");
        State.Session s = header == null ? null : state.sessions.get(header.trim());
        String cookies = r.header("Cookie");
        if (s == null && cookies != null) {
            for (String c : cookies.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().startsWith("SESSION")) {
                    s = state.sessions.get(c.substring(eq + 1).trim());
                    if (s != null) {
                        break;
                    }
                }
            }
        }
        return s != null && s.tenant == t ? s : null;
    }

    @Override
    public MockResponse dispatch(RecordedRequest raw) throws InterruptedException {
        // MockWebServer keeps every request for takeRequest(); this server never reads them back.
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // drained
        }
        Http r = new Http(raw);
        try {
            MockResponse fixedHost = fixed.handle(r);
            if (fixedHost != null) {
                return fixedHost;
            }
            synchronized (state) {
                State.Tenant t = state.tenantByHost(r.host);
                if (t == null) {
                    return Http.html(404, "<p>Unknown host " + Http.escape(r.host) + ".</p>");
                }
                if (r.path().startsWith("/auth/")) {
                    MockResponse page = platform.auth(r, t);
                    if (page != null) {
                        return page;
                    }
                }
                if (r.is("GET", "/v2/mapi/tenants/*")) {
                    return platform.tenant(r);
                }
                if (r.is("GET", "/messenger/ws/*/*")) {
                    return hub.upgrade(r);
                }
                if (r.is("GET", "/messenger/v1/api/webrtc/ws")) {
                    return hub.signallingUpgrade();
                }
                if (r.is("GET", "/messenger/membership/api/profile-image/*")) {
                    // Profile pictures are public: the drawer's image loader sends no session.
                    return messenger.profileImage(r, t);
                }
                State.Session s = session(r, state, t);
                if (s == null) {
                    return Http.status(401, "no session");
                }
                r.tenant = t;
                r.me = s.member;
                r.session = s.value;
                MockResponse out = null;
                if (r.path().startsWith("/v2/mapi/")) {
                    out = platform.handle(r);
                } else if (r.path().startsWith("/messenger/")) {
                    out = messenger.handle(r);
                } else if (r.matches("/preview-pages/messenger/*")) {
                    out = platform.preview(r);
                }
                return out != null ? out : Http.status(404, "no such endpoint: " + r.method + " " + r.path());
            }
        } catch (RuntimeException e) {
            return Http.status(400, "bad request: " + e);
        }
    }
}
