package com.dorvitro.messenger.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.middleware.LoginMiddleware;
import com.dorvitro.login.viewstate.ViewState;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.channel.api.NoticeApi;
import com.dorvitro.messenger.data.message.MessageRemoteDataSource;
import com.dorvitro.messenger.data.message.MessageRemoteDataSourceImpl;
import com.dorvitro.messenger.data.message.api.MessageApi;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocket;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.repository.RepositoryInitProvider;
import com.dorvitro.repository.account.AccountManagerProvider;
import com.dorvitro.tenant.FootPrintRepository;
import com.dorvitro.tenant.MultiTenantRepository;
import com.pridalio.architecture.contract.Action;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.server.StandInServer;

/**
 * Test support: a device running the app against the stand-in server, each test in a fresh
 * process (the app's singletons left by an earlier test are dropped first). start() is the
 * process start; signIn() is the login screen: the member signs in on the tenant's web page (the
 * WebView's part) and the app's login middleware checks and stores the session it was given;
 * foreground() and background() are the process coming to the front and going away.
 */
public final class Device {
    public static final String TENANT_CODE = "acme";
    public static final String TENANT_DOMAIN = "acme.service.example";

    public final Application application;
    public final RepositoryHolder holder;
    public final LoginRepository accountManager;
    public final MultiTenantRepository tenants;

    private Device(Application application) {
        this.application = application;
        this.holder = new RepositoryHolder();
        this.accountManager = holder.getTenantContext();
        // The tenant store the app's MultiTenantSource wraps, as the login screen builds it.
        this.tenants = new MultiTenantRepository(holder.getAccountRepository(application), accountManager, accountManager.getAccountRepository());
    }

    /**
     * Process start: the manifest's providers, then DMApplication.onCreate, which wires the app
     * (Robolectric made the application before any provider existed).
     */
    public static Device start() throws Exception {
        dropSingletons();
        StandInServer.ensureStarted();
        Application application = RuntimeEnvironment.getApplication();
        setNetworkConnected(application, true);
        StoreKeys.prepare(application);
        Robolectric.setupContentProvider(RepositoryInitProvider.class, "com.dorvitro.messenger.repositoryinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dorvitro.messenger.androidx-startup");
        application.onCreate();
        return new Device(application);
    }

    /**
     * Signs the member in and returns the tenant item the app stored for the session.
     */
    public MultiTenantItem signIn(String user, String password) throws Exception {
        return signIn(TENANT_CODE, user, password);
    }

    /**
     * The same in another tenant, tenantCode + ".service.example".
     */
    public MultiTenantItem signIn(String tenantCode, String user, String password) throws Exception {
        String session = webSignIn(tenantCode, user, password);
        LoginMiddleware middleware = new LoginMiddleware(new FootPrintRepository(accountManager),
                new com.dorvitro.tenant.LoginRepository(accountManager.getAccountRepository(), accountManager), tenants);
        Action last = middleware.process(
                new LoginAction.CheckSession(LoginType.CLOUD, tenantCode, null, "SESSION", session, true),
                new ViewState.Initial()).blockingLast();
        assertTrue("signed in: " + last, last instanceof LoginAction.AccountsLoadedSuccess);
        for (MultiTenantItem item : tenants.getSortedItems().blockingGet()) {
            if (session.equals(item.getSessionValue())) {
                return item;
            }
        }
        throw new AssertionError("no stored tenant item for the session");
    }

    /**
     * What the login WebView does: posts the sign-in form and keeps the SESSION cookie.
     */
    public static String webSignIn(String user, String password) throws Exception {
        return webSignIn(TENANT_CODE, user, password);
    }

    private static String webSignIn(String tenantCode, String user, String password) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        Request request = new Request.Builder()
                .url("https://" + tenantCode + ".service.example/auth/mobile/aos/signin")
                .post(new FormBody.Builder().add("nextUrl", "/messenger").add("username", user).add("password", password).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            for (String cookie : response.headers("Set-Cookie")) {
                if (cookie.startsWith("SESSION=")) {
                    return cookie.substring("SESSION=".length(), cookie.indexOf(';'));
                }
            }
        }
        throw new AssertionError("no session for " + user);
    }

    /**
     * Another member's own device: the app's message client with that member's session.
     */
    public static MessageRemoteDataSource otherMember(String user, String password) throws Exception {
        Session session = new Session("SESSION", webSignIn(user, password));
        return new MessageRemoteDataSourceImpl(
                MessengerApiClientFactory.create(TENANT_DOMAIN, MessageApi.class, session),
                MessengerApiClientFactory.create(TENANT_DOMAIN, NoticeApi.class, session));
    }

    public void foreground() {
        processLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    public void background() {
        processLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    /**
     * The device's network: Wi-Fi, or none. The system tells the app with a connectivity
     * broadcast.
     */
    public void network(boolean connected) {
        setNetworkConnected(application, connected);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void setNetworkConnected(Application application, boolean connected) {
        ConnectivityManager manager = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (connected) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Runs the main looper until the condition holds (at most about 15 s).
     */
    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    private static LifecycleRegistry processLifecycle() {
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }

    /**
     * A new process has none of the app's singletons of the last one: its sockets, its process
     * lifecycle observers, its login store and its tenant store; and, as Robolectric gives each
     * test new app folders, none of its account stores (the in-memory Realm keeps them by name).
     * The device's keys stay (StoreKeys).
     */
    @SuppressWarnings("unchecked")
    /** The process ends: what lives as long as it goes (a new one builds its own). */
    public static void dropSingletons() throws Exception {
        Field moduleField = field(WebSocketComponent.class, "module");
        Object module = moduleField.get(null);
        if (module != null) {
            WebSocketPool pool = (WebSocketPool) field(module.getClass(), "webSocketPool").get(module);
            for (WebSocket socket : pool.getWebSockets()) {
                socket.disconnect(1000, "process ended");
            }
            moduleField.set(null, null);
        }
        LifecycleRegistry registry = processLifecycle();
        SafeIterableMap<LifecycleObserver, ?> observers = (SafeIterableMap<LifecycleObserver, ?>) field(LifecycleRegistry.class, "observerMap").get(registry);
        List<LifecycleObserver> old = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : observers) {
            old.add(entry.getKey());
        }
        for (LifecycleObserver observer : old) {
            registry.removeObserver(observer);
        }
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
        AccountManagerProvider provider = (AccountManagerProvider) field(RepositoryHolder.class, "validatorFactory").get(null);
        field(AccountManagerProvider.class, "accountManager").set(provider, null);
        ((Set<?>) field(RepositoryHolder.class, "accountRepositories").get(null)).clear();
        DataComponent.clearActiveLoginInfo();
        field(RepositoryModule.class, "noticeRepository").set(null, null);
        ((Map<?, ?>) field(Realm.class, "stores").get(null)).clear();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
