/*
 * Application entry point that wires the messaging client's components at process start and tracks
 * app-wide state afterwards. onCreate builds a RepositoryHolder and, only if it reports
 * initialised, runs initComponents and then initLifecycle; otherwise nothing is wired and the
 * teardown callbacks return early. initComponents starts shared services in a fixed order, because
 * later steps read the device preference, data component or login state that earlier steps set up.
 * initLifecycle then registers activity callbacks, receivers and Rx subscriptions that feed the
 * network-state LiveData, per-session services, screen-capture rules and analytics screen views.
 * Static fields hold the instance, a first-resume flag and a live activity count.
 */
package com.dorvitro.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MultiTenantRepository;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.analytics.EventTracker;
import com.dorvitro.messenger.analytics.FirebaseEventTracker;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.websocket.DMSocketModel;
import com.dorvitro.messenger.data.websocket.SettingPreferenceListener;
import com.dorvitro.messenger.data.websocket.WebSocketComponent;
import com.dorvitro.messenger.data.websocket.WebSocketStreamer;
import com.dorvitro.messenger.data.websocket.interfaces.DMSocketInterface;
import com.dorvitro.messenger.data.websocket.interfaces.WebSocketPool;
import com.dorvitro.messenger.data.websocket.okhttp.OkHttpWebSocketFactory;
import com.dorvitro.messenger.migration.LoginRestorer;
import com.dorvitro.messenger.multitenant.MultiTenantItemManager;
import com.dorvitro.messenger.mvoip.VoipTagFactory;
import com.dorvitro.messenger.network.DevicePreference;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.receiver.NetworkStatusReceiver;
import com.dorvitro.messenger.receiver.ScreenOffReceiver;
import com.dorvitro.messenger.ui.about.AboutActivity;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.channel.preview.PreviewActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;
import com.dorvitro.messenger.ui.main.setting.sound.SoundSelectActivity;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.ui.search.SearchActivity;
import com.dorvitro.messenger.ui.share.ShareActivity;
import com.dorvitro.messenger.util.common.RxGlobalErrorHandler;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.repository.RepositoryHolder;
import com.dorvitro.util.ActivityObserver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.launching.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class DMApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Set in initAnalytics, which runs before initLifecycle registers the activity callbacks, so
     * onActivityCreated can use it without a null check.
     */
    private static EventTracker analyticsTracker;
    /**
     * Written only from WebSocket connection events of the current tenant, on the main thread;
     * until the first such event it holds no value.
     */
    private static MutableLiveData<NetworkState> networkStateLiveData = new MutableLiveData<>();
    /**
     * True at start and again after a TRIM_MEMORY_UI_HIDDEN trim; the next resume clears it and
     * rechecks install status.
     */
    private static boolean firstResume = true;
    /**
     * Incremented when an activity is created and decremented when one is destroyed, clamped at
     * zero; this class reads it only for logging.
     */
    private static AtomicInteger activeActivityCount = new AtomicInteger();

    static {
        // Below Lollipop, vector drawables referenced from resources need AppCompat's compat
        // loading switched on. A static block turns it on as soon as this class loads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }


    /**
     * Assigned at the start of onCreate; getLocale reads resources through it.
     */
    public static DMApplication instance;
    /**
     * Set only in onActivityResumed and never cleared here, so it keeps the most recently resumed
     * activity even after that activity pauses.
     */
    private Activity currentActivity;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * False when the repository holder was not ready; onTerminate and onTrimMemory then skip their
     * work.
     */
    private boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Crypto setup runs before the RepositoryHolder is built, and it runs even when the rest
        // of initialisation is skipped.
        BaseCrypto.init(this);

        RepositoryHolder holder = new RepositoryHolder();
        initialized = holder.isInitialized();

        if (initialized) {
            BaseLog.d("DMApplication", "## onCreate");

            initComponents(holder);
            initLifecycle(holder);
        }

        // Runs whether or not initialisation happened, so every process that loads this
        // Application sets its WebView data directory suffix.
        defendMultiProcessWebView();
    }

    private void initComponents(@NonNull RepositoryHolder holder) {
        LoginRepository accountManager = holder.getTenantContext();
        WebSocketStreamer streamer = new WebSocketStreamer();
        MultiTenantRepository multiTenantRepository = holder.getAccountRepository(getApplicationContext());
        com.dorvitro.tenant.MultiTenantSource multiTenantRepos = new com.dorvitro.tenant.MultiTenantSource(multiTenantRepository, accountManager, accountManager.getAccountRepository());

        // Login state is restored before any component below receives accountManager.
        LoginRestorer.restoreLogin(accountManager);

        // Hooks onBackground to the process ON_STOP event.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        CommonGlobal.instance.init(this);
        // Must come before setDeviceInfo, initWebSocket and HttpClientFactory.init, which all read
        // PreferenceProvider.getDevicePreference().
        PreferenceProvider.init(accountManager);

        setDeviceInfo();
        subscribeErrors();

        // The same streamer instance is later handed to initWebSocket as a message listener, so
        // socket messages reach the data layer through it.
        DataComponent.init(this, AppConfig.getServerMode(), accountManager, streamer, holder);

        // Reads the validator created by DataComponent.init, so this line must stay after that
        // call. The manager is shared by the socket model listener and in-app notifications.
        MultiTenantItemManager multiTenantItemManager = new MultiTenantItemManager(multiTenantRepos, DataComponent.getMessengerValidator());
        initWebSocket(accountManager, multiTenantItemManager, streamer);

        LoggingInitializer.init(this, accountManager);
        // The user agent passed here is the one stored by setDeviceInfo above.
        HttpClientFactory.init(accountManager, AppConfig.getProjectId(), PreferenceProvider.getDevicePreference().getUserAgent());
        NetworkUtil2.init(this);

        MentionSpanner.init(accountManager);
        VoipTagFactory.init(accountManager);

        // Must run before initLifecycle registers activity callbacks, because onActivityCreated
        // calls analyticsTracker directly.
        initAnalytics(accountManager);

        // A Realm setup failure is only logged, and startup continues with the service registry.
        try {
            RealmComponent.init(this, accountManager);
        } catch (Exception e) {
            BaseLog.e("feature/1872","RealmComponent.init failed. " + e.getMessage());
        }
        ServiceRegistry.init(this, accountManager);

        InAppNotificationUtil.initialize(multiTenantItemManager);
        // The loader is not stored: it registers itself with the process lifecycle and subscribes
        // to login changes in its constructor.
        new TenantSettingLoader(holder);
    }

    private void setDeviceInfo() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: Android release 14 and model M give Messenger/1.8.38/Android.14/M; the app
        // version segment is fixed in this string.
        String userAgent = String.format(
                "Messenger/%s/Android.%s/%s", "1.8.38", Build.VERSION.RELEASE,
                Build.MODEL);
        DevicePreference preference = PreferenceProvider.getDevicePreference();
        preference.setAndroidId(androidId);
        preference.setUserAgent(userAgent);
        // Recorded at start and rechecked on the first resume (see onActivityResumed).
        preference.setProjectAppInstalled(isInstalled());
    }

    private static void logTracking(String msg) {
        BaseLog.w(Logger.LogType.TRACKING_LOG, msg);
    }

    private void subscribeErrors() {
        // Each error reported by the global Rx handler is written as a tracking warning.
        RxGlobalErrorHandler.instance.getErrorReporter().subscribe(DMApplication::logTracking);
    }

    private void initWebSocket(LoginRepository accountManager, MultiTenantItemManager multiTenantItemManager, WebSocketStreamer streamer) {
        // Every incoming socket message goes to all three listeners; the streamer is the instance
        // also given to DataComponent.
        List<DMSocketInterface.MessageListener> listenerList = Arrays.asList(
                new DMSocketModel(multiTenantItemManager),
                new SettingPreferenceListener(),
                streamer
        );

        String userAgent = PreferenceProvider.getDevicePreference().getUserAgent();
        OkHttpWebSocketFactory factory = new OkHttpWebSocketFactory(userAgent);
        WebSocketComponent.init(this, accountManager, multiTenantItemManager, factory, listenerList);
    }

    private void initAnalytics(LoginRepository accountManager) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        analyticsTracker = new FirebaseEventTracker(firebaseAnalytics, accountManager);
        // Publishes the tracker to AnalyticsHolder, whose log methods drop calls until this runs.
        AnalyticsHolder.setAnalytics(analyticsTracker);
    }

    public static String getAppPackageName() {
        return "com.dorvitro.all";
    }

    private void initLifecycle(@NonNull RepositoryHolder holder) {
        LoginRepository accountManager = holder.getTenantContext();
        MultiTenantRepository multiTenantRepository = holder.getAccountRepository(getApplicationContext());

        // Starts the count from zero before the callbacks registered next begin incrementing it.
        activeActivityCount.set(0);
        registerActivityLifecycleCallbacks(this);
        screenOffReceiver = new ScreenOffReceiver();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        new NetworkStatusReceiver(this);
        // Each tenant item emission passes its session to ServiceRegistry, which
        // getPicassoForSession reads from.
        multiTenantRepository.observeItems()
                .subscribe(this::handleTenantItem);
        // Events from other tenants' sockets are dropped by comparing each event's session with
        // the current session key. Each remaining event becomes a NetworkState built from device
        // connectivity and that socket's connected flag. The value is set on the main thread
        // because LiveData.setValue requires it. An error is logged and ends the stream.
        WebSocketComponent.getWebSocketConnectionEvent()
                .filter(event -> isSameTenantEvent(accountManager, event))
                .map(DMApplication::toNetworkState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networkStateLiveData::setValue, BaseLog::w);

        // ActivityObserver gets a per-activity predicate for screen capture; the answer depends
        // only on the current tenant, not on the activity.
        ActivityObserver.observe(this, (activity) -> isScreenCaptureAllowedFor(accountManager, activity));
    }

    private void handleTenantItem(MultiTenantItem item) {
        updateSession(item.getSession());
    }
    
    private static boolean isSameTenantEvent(LoginRepository accountManager, WebSocketPool.ConnectionEvent event) {
        // Reads the session at event time, so after a tenant switch a different set of events
        // passes without resubscribing.
        return event.session.equals(accountManager.getSession().getKeyValue());
    }

    private static NetworkState toNetworkState(WebSocketPool.ConnectionEvent event) {
        return NetworkState.getNetworkStatus(NetworkUtil2.isNetworkConnected(), event.isConnected);
    }

    private static boolean isScreenCaptureAllowedFor(LoginRepository account, Activity activity) {
        return isScreenCaptureAllowed(account);
    }

    private void defendMultiProcessWebView() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28, WebView refuses to share one data directory between processes. The
                // process name gives each process its own suffix. The call throws if
                // WebView was already used in this process; that exception is caught below.
                WebView.setDataDirectorySuffix(Application.getProcessName());
            }
        } catch (RuntimeException e) {
            BaseLog.d("Exception in defendMultiProcessForWebView.", e);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {

        RemoteConfig remoteConfig = BaseLaunching.getRemoteConfig();

        // Remote config is refetched each time the process goes to the background; onErrorComplete
        // turns a failed fetch into plain completion, so nothing is raised.
        remoteConfig.fetch().onErrorComplete().subscribe();
    }

    @Override
    public void onTerminate() {
        if (!initialized) {
            return;
        }

        BaseLog.d("DMApplication", "## onTerminate");
        // Teardown mirrors initLifecycle; the receiver field is cleared so a second call does not
        // unregister it again.
        activeActivityCount.set(0);
        unregisterActivityLifecycleCallbacks(this);
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        ServiceRegistry.clearPicasso();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        // super runs before the initialized check, so the base handling happens even when this
        // class skips its own.
        super.onTrimMemory(level);

        if (!initialized) {
            return;
        }

        String message;
        switch (level) {

            case TRIM_MEMORY_COMPLETE:
                message = "TRIM_MEMORY_COMPLETE";
                break;

            case TRIM_MEMORY_MODERATE:
                message = "TRIM_MEMORY_MODERATE";
                break;

            case TRIM_MEMORY_BACKGROUND:
                message = "TRIM_MEMORY_BACKGROUND";
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                message = "TRIM_MEMORY_UI_HIDDEN";
                // Marks the next resume as the first one, so install status is rechecked when the
                // user returns to the app.
                resetFirstResume();
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                message = "TRIM_MEMORY_RUNNING_CRITICAL";
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                message = "TRIM_MEMORY_RUNNING_LOW";
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                message = "TRIM_MEMORY_RUNNING_MODERATE";
                break;

            default:
                message = "TRIM_MEMORY_UNKNOWN";
        }

        BaseLog.i("DMApplication", "## onTrimMemory :: " + message);
    }

    public static boolean isScreenCaptureAllowed(LoginRepository account) {
        RemoteConfig remoteConfig = BaseLaunching.getRemoteConfig();
        String tenantIds = remoteConfig.getString("launching.custom.screenProtectionTenants");
        // The remote value is a semicolon-separated list of tenant ids. For example, with value
        // t1;t2 a current tenant t2 blocks capture, while tenant t3 falls through to true.
        String[] arrayTenantIds = tenantIds.split(";");

        // An account with no tenant id is allowed to capture without consulting the list.
        if (arrayTenantIds.length == 0 || TextUtils.isEmpty(account.getTenantId())) {
            return true;
        }

        for (String tenantId : arrayTenantIds) {
            if (account.getTenantId().equals(tenantId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        BaseLog.d("DMApplication", "## onActivityCreated :: " + activity.getLocalClassName());
        // The count is logged here and not otherwise used in this method.
        BaseLog.d("DMApplication", "## activeActivityCount inc : " + activeActivityCount.incrementAndGet());

        Screen screen = screenForActivity(activity);

        // Activities that screenForActivity does not map produce no screen event.
        if (screen == null) {
            return;
        }

        analyticsTracker.trackScreen(screen);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BaseLog.d("DMApplication", "## onActivityStarted :: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BaseLog.d("DMApplication", "## onActivityResumed :: " + activity.getLocalClassName());
        currentActivity = activity;

        // The flag is static, so this check runs once until resetFirstResume sets the flag again.
        if (firstResume) {
            firstResume = false;
            PreferenceProvider.getDevicePreference().setProjectAppInstalled(isInstalled());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BaseLog.d("DMApplication", "## onActivityPaused :: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BaseLog.d("DMApplication", "## onActivityStopped :: " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BaseLog.d("DMApplication", "## onActivitySaveInstanceState :: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BaseLog.d("DMApplication", "## onActivityDestroyed :: " + activity.getLocalClassName());

        // 카운트가 음수로 내려가지 않도록 한다.
        int activeCount = activeActivityCount.decrementAndGet();
        BaseLog.d("DMApplication", "## activeActivityCount - dec : " + activeCount);
        // A result of 0 or below is stored as 0, so a destroy with no matching create leaves 0
        // rather than -1.
        if (activeCount <= 0) {
            activeActivityCount.set(0);
        }
    }

    public boolean isInstalled() {
        // True only when the package manager returns a launch intent for com.dorvitro.all; an
        // absent package, or one with no launcher entry, gives false.
        String packageName = getAppPackageName();
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void resetFirstResume() {
        firstResume = true;
    }

    /**
     * Computed on demand from current connectivity and any active socket, unlike the LiveData,
     * which changes only on socket events of the current tenant.
     */
    public static NetworkState getNetworkState() {
        return NetworkState.getNetworkStatus(NetworkUtil2.isNetworkConnected(), WebSocketComponent.hasActiveWebSocketConnected());
    }

    public static LiveData<NetworkState> getNetworkStateLiveData() {
        return networkStateLiveData;
    }

    private void updateSession(Session session) {
        ServiceRegistry.updateSession(session);
    }

    public Picasso getPicasso() {
        return ServiceRegistry.getPicasso();
    }

    /**
     * target session 의 Picasso 를 반환
     *
     * @param session: 대상 session
     * @return target session의 Picasso
     */
    public Picasso getPicassoForSession(Session session) {
        return ServiceRegistry.getPicassoFor(session);
    }

    public Locale getLocale() {
        // Reads through the static instance. On API 24 and up it returns the first locale of the
        // configured list; on older releases it returns the single legacy locale.
        Configuration configuration = instance.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }

    /**
     * The first matching instanceof wins; any other activity gets null.
     */
    private Screen screenForActivity(Activity activity) {
        if (activity instanceof LauncherActivity) {
            return Screen.Splash;
        } else if (activity instanceof SearchActivity) {
            return Screen.Search;
        } else if (activity instanceof ChannelActivity) {
            return Screen.Channel;
        } else if (activity instanceof PreviewActivity) {
            return Screen.ChannelImagePreview;
        } else if (activity instanceof ProfileActivity) {
            return Screen.Profile;
        } else if (activity instanceof SoundSelectActivity) {
            return Screen.SettingChangeSound;
        } else if (activity instanceof AboutActivity) {
            return Screen.SettingVersion;
        } else if (activity instanceof ShareActivity) {
            return Screen.Share;
        }
        return null;
    }
}
