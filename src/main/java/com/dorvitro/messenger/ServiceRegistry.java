/*
 * Static access point for app-wide services: download helpers, a lazily created domain object and
 * Picasso instances tied to a login session. Field initializers run in source order, so
 * sustainSettings exists before the static block hands it to the PicassoManager. init must run
 * before the getters, because appContext and appComponent start as null and every getter passes
 * appContext on. Both download-helper getters retry with DMApplication.instance when the
 * context-based call throws, and return null when that instance is also missing.
 */
package com.dorvitro.messenger;

import android.content.Context;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.domain.StickerRepository;
import com.dorvitro.messenger.util.LazyDomainProvider;
import com.dorvitro.messenger.util.PicassoManager;
import com.dorvitro.messenger.util.download.DownloadHelper;
import com.dorvitro.messenger.util.download.DownloadHelperFactory;
import com.dorvitro.messenger.util.sustain.SustainingLogger;
import com.squareup.picasso.Picasso;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * 앱 전역에서 사용하는 다운로드 헬퍼, 도메인 객체, picasso 객체를 제공하는 정적 접근점입니다.
 */
public class ServiceRegistry {

    /**
     * Set only by init and passed to every factory call below; null until init runs.
     */
    private static Context appContext;
    private static LoginRepository appComponent;
    private static PicassoManager picassoProvider;

    private static DownloadHelperFactory downloadHelperFactory = new DownloadHelperFactory();
    private static LazyDomainProvider domainServiceFactory = new LazyDomainProvider();
    /**
     * Built from the remote config at class-load time, so BaseLaunching must be able to supply
     * that config before ServiceRegistry is first touched.
     */
    private static SustainingLogger sustainSettings = new SustainingLogger(BaseLaunching.getRemoteConfig());
    static {
        // Depends on sustainSettings already being assigned, which the field order above
        // guarantees.
        picassoProvider = new PicassoManager(sustainSettings);
    }

    /**
     * No null checks, and a later call replaces both values for all following getter calls.
     */
    public static void init(Context context, LoginRepository login) {
        appContext = context;
        appComponent = login;
    }

    public static DownloadHelper getSingleDownloadHelper() {
        try {
            return downloadHelperFactory.getSingleDownloadHelper(appContext);
        } catch (Exception e) {
            // appContext로 생성에 실패하면 application 인스턴스로 다시 시도합니다.
            BaseLog.e("feature/1872","getSingleDownloadHelper. " + appContext + " " + e.getMessage());
            // The retry sits outside the try block, so an exception from this second attempt
            // reaches the caller instead of being logged.
            if (DMApplication.instance != null) {
                return downloadHelperFactory.getSingleDownloadHelper(DMApplication.instance);
            }
            BaseLog.e("feature/1872","getSingleDownloadHelper. DMApplication.sApplication is null.");
            // Callers must handle a null helper when neither context can build one.
            return null;
        }
    }


    /**
     * Same fallback order as getSingleDownloadHelper, but it asks the factory for the
     * multiple-download variant.
     */
    public static DownloadHelper getMultipleDownloadHelper() {
        try {
            return downloadHelperFactory.getMultipleDownloadHelper(appContext);
        } catch (Exception e) {
            BaseLog.e("feature/1872","getMultipleDownloadHelper. " + appContext + e.getMessage());
            if (DMApplication.instance != null) {
                return downloadHelperFactory.getMultipleDownloadHelper(DMApplication.instance);
            }
            BaseLog.e("feature/1872","getMultipleDownloadHelper. DMApplication.sApplication is null.");
            return null;
        }
    }

    /**
     * @return 메신저 도메인 객체
     */
    public static StickerRepository getDomainService(){
        // Delegates creation and reuse to LazyDomainProvider; before init this passes a null
        // context.
        return domainServiceFactory.getOrCreateDomain(appContext);
    }

    // each account has different token - so picasso should be considered with account information

    /**
     * 현재 로그인 세션 기준의 picasso 객체를 반환합니다.
     * @return authenticated picasso
     */
    public static Picasso getPicasso() {
        // Reads the session from the current login info on each call; before init appComponent is
        // null and this throws NullPointerException.
        return picassoProvider.getPicasso(appContext, appComponent.getLoginInfo().session);
    }

    /**
     * 주어진 세션 기준의 picasso 객체를 반환합니다.
     * @param session
     * @return authenticated picasso
     */
    public static Picasso getPicassoFor(Session session) {
        // Same as getPicasso but with an explicit session, for callers that need an account other
        // than the current login.
        return picassoProvider.getPicasso(appContext, session);
    }

    public static void clearPicasso() {
        picassoProvider.releaseAll();
    }

    public static void updateSession(Session session) {
        // Only asks the manager to release what it holds for this session; the session is not
        // stored here.
        picassoProvider.releaseSession(session);
    }
}
