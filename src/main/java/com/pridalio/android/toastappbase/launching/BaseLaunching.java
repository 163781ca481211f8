package com.pridalio.android.toastappbase.launching;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;
import com.pridalio.android.toastappbase.util.BaseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Launching 서버에서 버전 정보를 받아와 현재 설치된 어플리케이션 버전 정보와 비교한다.
 *
 * <p>비교 결과에 따라 다음과 같은 처리 결과를 전달한다.</p>
 * <ul>
 *     <li>
 *         {@link BaseLaunchingResult#Recommended}:
 *         일반 업데이트 대상인 상태, 업데이트를 선택하거나 나중에 업데이트할 수 있음.
 *     </li>
 *     <li>
 *         {@link BaseLaunchingResult#Required}:
 *         강제 업데이트 대상인 상태, 업데이트만 가능함.
 *     </li>
 *     <li>
 *         {@link BaseLaunchingResult#Maintaining}:
 *         서비스가 점검 중인 상태.
 *     </li>
 *     <li>
 *         {@link BaseLaunchingResult#None}:
 *         어플리케이션 실행이 가능한 상태.
 *     </li>
 * </ul>
 *
 * <p>또한 표시할 공지 정보가 있는지를 결과에 함께 표시한다.</p>
 *
 * <p>BaseLaunching을 위해 필요한 권한 및 설정에 대한 내용은 아래와 같다.</p>
 * <ul>
 *     <li>Server 통신을 위한 Internet Permission 필수</li>
 * </ul>
 */
public enum BaseLaunching {
    /**
     * This is an enum singleton. Launching and RemoteConfig live in static fields that are created
     * once and then cached.
     */
    instance;

    /**
     * This should run only after init. The Launching created here keeps the appVersionName that is
     * set at that moment.
     */
    public void postponeNotice(long noticeId) {
        this.getLaunching().postponeNotice(noticeId);
    }

    private static final Preferences preferences;
    private static String launchingUrl;
    private static String appVersionName;
    private static RemoteConfig remoteConfig;
    private static Launching launching;
    private String appKey;
    private boolean initialized = false;

    static {
        // The URL stays empty until init builds it. A RemoteConfig created before then keeps the
        // empty URL.
        launchingUrl = "";
        preferences = BasePreferences.get("com.pridalio.android.toastappbase.launching.BaseLaunching");
    }

    /**
     * url 생성 및 반환한다.
     *
     * @param app    어플리케이션 인스턴스
     * @param params 추가 파라미터 맵
     * @return 생성 된 URL
     */
    @SuppressLint("DefaultLocale")
    private String buildUrl(Application app, Map<String, String> params) {
        // Values are URL-encoded as UTF-8. appKey and the parameter keys are appended as given, so
        // they must already be URL-safe.
        String installer = BaseUtil.getApplicationInstallerPackageName(app);
        try {
            String model = URLEncoder.encode(Build.MODEL, "UTF-8");
            String version = URLEncoder.encode(appVersionName, "UTF-8");
            String installerEnc = URLEncoder.encode(installer, "UTF-8");
            StringBuilder builder = new StringBuilder(String.format("https://api-lnc.cloud.pridalio.com/launching/v2/application/%s/launching?AOSVersion=%d&Model=%s&AppVersion=%s&Installer=%s", appKey, Build.VERSION.SDK_INT, model, version, installerEnc));
            // A parameter {"a": "b c"} adds "&a=b+c".
            if (params != null) {
                Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                    builder.append("&").append(entry.getKey()).append("=").append(value);
                }
            }
            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            BaseLog.w(new Exception("BaseLaunching is unavailable because of invalid url. " +
                    "Build.MODEL = [" + Build.MODEL + "], appVersionName = [" + appVersionName + "]", e));
        }

        return String.format("https://api-lnc.cloud.pridalio.com/launching/v2/application/%s/launching?AOSVersion=%d&Model=%s&AppVersion=%s&Installer=%s", appKey, Build.VERSION.SDK_INT, "", "");
    }

    public static Launching getLaunching() {
        // The class lock makes concurrent first callers share a single instance.
        synchronized (BaseLaunching.class) {
            if (launching == null) {
                launching = new LaunchingImpl(getRemoteConfig(), preferences, appVersionName);
            }
        }

        return launching;
    }

    /**
     * The instance is cached with the launchingUrl present at first call, so init must come first.
     */
    public static RemoteConfig getRemoteConfig() {
        synchronized (BaseLaunching.class) {
            if (remoteConfig == null) {
                remoteConfig = new RemoteConfigImpl(launchingUrl);
            }

            return remoteConfig;
        }
    }

    /**
     * 원격 설정을 갱신 요청하고, 로컬과 서버의 버전 정보를 비교하여 결과를 반환한다.
     *
     * @return 업데이트의 결과
     * @see BaseLaunchingResult
     */
    public BaseLaunchingResult checkUpdate() {
        // Before init the result is None, so callers carry on as if no update were needed.
        if (!initialized) {
            BaseLog.w(new Throwable("BaseLaunching isn't initialized."));
            return BaseLaunchingResult.None;
        }

        getRemoteConfig().fetch().onErrorComplete().subscribe();

        return getLaunching().getUpdateResult();
    }

    /**
     * 업데이트 정보를 비동기로 가져와 리스너에 결과를 알린다.
     *
     * @param listener  업데이트 정보를 전달하기 위한 리스너
     * @param infoClass 응답을 파싱하는 클래스 타입
     */
    public void checkUpdate(BaseLaunchingExListener listener, Class infoClass) {
        if (!initialized) {
            BaseLog.w(new Throwable("BaseLaunching isn't initialized."));
            return;
        }
        // Each call builds its own request and task on the shared thread pool, so several checks
        // can run at once.
        HttpsRequest httpsRequest = new HttpsRequest(launchingUrl);
        ExtendedLaunchingCheckTask checkTask = new ExtendedLaunchingCheckTask(listener, preferences, appVersionName, infoClass, httpsRequest);
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 업데이트 정보를 비동기로 가져와 {@link BaseLaunchingResult} 로 리스너에 결과를 알린다.
     *
     * @param listener BaseLaunching Check 결과를 전달받을 콜백 리스너
     */
    public void checkUpdate(BaseLaunchingListener listener) {
        if (!initialized) {
            BaseLog.w(new Throwable("BaseLaunching isn't initialized."));
            return;
        }

        HttpsRequest httpsRequest = new HttpsRequest(launchingUrl);
        BasicLaunchingCheckTask checkTask = new BasicLaunchingCheckTask(listener, preferences, appVersionName, httpsRequest);
        checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @param app    어플리케이션 인스턴스
     * @param appKey 어플리케이션 AppKey
     * @return 초기화 성공 유무
     */
    public boolean init(Application app, String appKey) {
        // With an empty map, only the base query parameters are sent.
        return this.init(app, appKey, new HashMap<String, String>());
    }

    /**
     * @param app    어플리케이션 인스턴스
     * @param appKey 어플리케이션 AppKey
     * @param params 추가 파라미터 맵
     * @return 초기화 성공 유무
     */
    public boolean init(Application app, String appKey, Map<String, String> params) {
        // A second init is rejected and keeps the first appKey and URL.
        if (initialized) {
            BaseLog.i("BaseLaunching is already initialized.");
            return false;
        }
        this.appKey = appKey;
        // These callbacks feed the same AppStateChecker that wasInBackground() reads.
        app.registerActivityLifecycleCallbacks(AppStateChecker.instance);
        app.registerComponentCallbacks(AppStateChecker.instance);
        // This must be set before buildUrl, which encodes it into the URL.
        appVersionName = BaseUtil.getApplicationVersionName(app.getApplicationContext());
        launchingUrl = buildUrl(app, params);
        // initialized is set last, so the checkUpdate methods stay disabled if any step above
        // throws.
        initialized = true;
        return true;
    }

    /**
     * 업데이트 버전을 postpone 버전으로 설정한다.
     *
     * @param info Postpone 할 업데이트 결과
     */
    public void postpone(BaseLaunchingInfo info) {
        getLaunching().postpone(info);
    }

    public boolean wasInBackground() {
        return AppStateChecker.instance.wasInBackground();
    }
}
