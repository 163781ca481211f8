/*
 * Acts as a static holder that wires the app's API and repository objects together and hands them
 * out. init must run first, because it sets the API modules, account manager, notice stream and
 * repository holder that most getters read. Before init those fields are still null. Each
 * repository getter has two forms: one for the active login, which is resolved once through
 * getActiveLoginInfo and cached, and one taking a MultiTenantItem for another tenant. Both forms
 * first build a member repository from a per-session service, then pass it with the messenger API
 * module to RepositoryModule. Restart requests are broadcast through a replaying subject.
 */
package com.dorvitro.messenger.data;

import android.app.Application;
import android.content.Context;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.api.DorvitroService;
import com.dorvitro.messenger.data.api.SessionlessService;
import com.dorvitro.messenger.data.api.VoipApi;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.member.MemberApi;
import com.dorvitro.messenger.data.message.MessageRemoteDataSource;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.AccessTokenProvider;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.domain.NoticeRepository;
import com.dorvitro.messenger.domain.NoticeStream;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.repository.RepositoryHolder;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Map;

public class DataComponent {

    private static Context appContext;
    private static DorvitroApiModule apiModule;
    /**
     * Created eagerly, unlike the other fields, which stay null until init runs.
     */
    private static RepositoryModule repositoryModule = new RepositoryModule();
    private static MessengerApiModule messengerApiModule;
    private static RepositoryHolder repositoryComponent;
    private static LoginRepository accountManager;
    private static NoticeStream webSocketStream;
    /**
     * Cache for getActiveLoginInfo; null means the next call reloads it from the account manager.
     */
    private static LoginInfo activeLoginInfo;

    /**
     * Keeps the latest restart request and replays it to each new subscriber, so a listener that
     * subscribes after the emission still receives it.
     */
    private static BehaviorSubject<Object> restartApplicationPublisher = BehaviorSubject.create();

    private DataComponent() {
    }

    public static void init(
            Application application,
            String targetServer,
            LoginRepository accountManager,
            NoticeStream webSocketStream,
            RepositoryHolder repositoryComponent
    ) {
        apiModule = new DorvitroApiModule(targetServer);
        messengerApiModule = new MessengerApiModule();
        // Stores the application-level context, which lives as long as the process.
        appContext = application.getApplicationContext();
        DataComponent.accountManager = accountManager;
        DataComponent.webSocketStream = webSocketStream;
        DataComponent.repositoryComponent = repositoryComponent;
    }

    // ------
    // api
    // ------
    public static Context getAppContext() {
        return appContext;
    }

    public static SessionlessService getSessionlessService() {
        return apiModule.getSessionlessService();
    }

    public static DorvitroService getDorvitroService() {
        // Reads the login info straight from the account manager instead of the cached active
        // login, so it follows account changes even before clearActiveLoginInfo is called.
        return apiModule.getDorvitroService(accountManager.getLoginInfo());
    }

    // ------
    // messenger repo
    // ------

    public static ChannelRepository getChannelRepository() {
        LoginInfo loginInfo = getActiveLoginInfo();

        // The member repository is built from the same login info, so the channel repository and
        // its member lookups refer to one account.
        return repositoryModule.getChannelRepository(
                loginInfo,
                messengerApiModule, getMessengerMemberRepository(loginInfo));
    }

    public static ChannelRepository getChannelRepository(MultiTenantItem tenantItem) {
        return repositoryModule.getChannelRepository(tenantItem, messengerApiModule, getMessengerMemberRepository(tenantItem));
    }

    public static MessageRepository getMessageRepository() {
        LoginInfo loginInfo = getActiveLoginInfo();

        return repositoryModule.getMessageRepository(loginInfo, messengerApiModule, getMessengerMemberRepository(loginInfo));
    }

    public static MessageRepository getMessageRepository(MultiTenantItem tenantItem) {
        return repositoryModule.getMessageRepository(tenantItem, messengerApiModule, getMessengerMemberRepository(tenantItem));
    }

    public static MemberRepository getMessengerMemberRepository() {
        // Resolves to the private LoginInfo overload, since the argument's static type is
        // LoginInfo.
        return getMessengerMemberRepository(getActiveLoginInfo());
    }

    public static MemberRepository getMessengerMemberRepository(MultiTenantItem tenantItem) {
        DorvitroService dorvitroService = apiModule.getDorvitroService(tenantItem);
        MemberApi memberApi = messengerApiModule.getMemberApi(dorvitroService, repositoryComponent.getMemberRepository(tenantItem), tenantItem);

        return repositoryModule.getMemberRepository(tenantItem, memberApi);
    }

    private static MemberRepository getMessengerMemberRepository(LoginInfo loginInfo) {
        DorvitroService dorvitroService = apiModule.getDorvitroService(loginInfo);
        // Takes the holder's current member repository rather than a tenant-specific one, unlike
        // the public MultiTenantItem overload above.
        MemberApi memberApi = messengerApiModule.getMemberApi(dorvitroService, repositoryComponent.getCurrentMemberRepository(), loginInfo);

        return repositoryModule.getMemberRepository(loginInfo, memberApi);
    }

    public static CommandDataSource getCommandRepository() {
        return repositoryModule.getCommandRepository(getActiveLoginInfo(), messengerApiModule);
    }

    public static CommandDataSource getCommandRepository(MultiTenantItem tenantItem) {
        return repositoryModule.getCommandRepository(tenantItem, messengerApiModule);
    }

    public static SettingRepository getSettingRepository() {
        return repositoryModule.getSettingRepository(getActiveLoginInfo(), messengerApiModule);
    }

    public static SettingRepository getSettingRepository(MultiTenantItem tenantItem) {
        return repositoryModule.getSettingRepository(tenantItem, messengerApiModule);
    }

    public static MessageRemoteDataSource getMessageApi() {
        return messengerApiModule.getMessageApi(getActiveLoginInfo());
    }

    public static MessageRemoteDataSource getMessageApi(MultiTenantItem item) {
        return messengerApiModule.getMessageApi(item);
    }

    public static VoipApi getVoipApi() {
        return messengerApiModule.getVoipApi(getActiveLoginInfo());
    }

    public static VoipApi getVoipApi(MultiTenantItem item) {
        return messengerApiModule.getVoipApi(item);
    }

    public static NoticeRepository getNoticeRepository() {
        // Not tied to a login: every call passes the same notice stream that was given to init.
        return repositoryModule.getNoticeRepository(webSocketStream);
    }

    public static AccessTokenProvider getMessengerValidator() {
        return messengerApiModule.getMessengerValidator();
    }

    // ----
    // etc
    // ----
    public static String getTenantDomain() {
        return accountManager.getTenantDomain();
    }

    public static String getActivatedMyMemberId() {
        return accountManager.getMemberId();
    }

    public static Maybe<String> getMyMemberId(String domainName) {
        // Searches all stored tenant accounts for the one whose session key value equals the
        // argument and returns its member id. For example, with accounts keyed a and b and
        // argument b, it yields b's member id. The Maybe completes empty when nothing matches, and
        // if several accounts match only the first is emitted.
        return repositoryComponent.getAccountRepository(appContext)
                .getMultiTenantItems()
                .map(Map::values)
                .flatMapObservable(Observable::fromIterable)
                .filter(accounts -> accounts.getSession().getKeyValue().equals(domainName))
                .map(MultiTenantItem::getMemberId)
                .firstElement();
    }

    public static DepartmentRepository getOrganizationRepository() {
        // Goes through getDorvitroService and getTenantDomain, so it uses the account manager's
        // current login, not the cached active one.
        return repositoryModule.getOrganizationRepository(getDorvitroService(), getTenantDomain());
    }

    public static LoginInfo getActiveLoginInfo() {
        // Lazy load: the first call after start, or after clearActiveLoginInfo, asks the account
        // manager. Later calls return the cached value even if the account manager has since
        // switched logins.
        if (activeLoginInfo == null) {
            activeLoginInfo = accountManager.getLoginInfo();
        }
        return activeLoginInfo;
    }

    public static void clearActiveLoginInfo() {
        // Call after the active account changes so that the next getActiveLoginInfo reloads it.
        activeLoginInfo = null;
    }

    public static void refreshActiveLoginInfoAndRestart(Object object) {
        // Only emits the object to restart subscribers; it does not touch the cached login info,
        // which clearActiveLoginInfo resets.
        restartApplicationPublisher.onNext(object);
    }

    public static Observable<Object> getRestartApplicationPublisher() {
        // hide() exposes the subject as a plain Observable, so callers can subscribe but cannot
        // cast it back to push values.
        return restartApplicationPublisher.hide();
    }
}
