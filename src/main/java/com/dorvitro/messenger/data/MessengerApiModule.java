/*
 * Hands out per-session remote API clients and data sources for the messenger, building each one
 * on first request and reusing it afterwards. Each service has two getters, one taking LoginInfo
 * and one taking MultiTenantItem; both pull out domain and session and pass them to a synchronized
 * internal method. That method looks in its own map by session.getKeyValue() and, on a miss,
 * creates clients through MessengerApiClientFactory and stores the result. Entries are only added,
 * never removed, so a cached instance lives as long as the module.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.account.MemberRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.Session;
import com.dorvitro.messenger.data.api.DorvitroService;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.api.VoipApi;
import com.dorvitro.messenger.data.channel.ChannelRemoteDataSource;
import com.dorvitro.messenger.data.channel.ChannelRemoteDataSourceImpl;
import com.dorvitro.messenger.data.channel.api.ChannelApi;
import com.dorvitro.messenger.data.channel.api.NoticeApi;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.command.CommandRemoteRepository;
import com.dorvitro.messenger.data.command.api.CommandApi;
import com.dorvitro.messenger.data.member.MemberApi;
import com.dorvitro.messenger.data.member.MemberApiImpl;
import com.dorvitro.messenger.data.message.MessageRemoteDataSource;
import com.dorvitro.messenger.data.message.MessageRemoteDataSourceImpl;
import com.dorvitro.messenger.data.message.api.MessageApi;
import com.dorvitro.messenger.data.setting.SettingRemoteDataSource;
import com.dorvitro.messenger.data.setting.SettingRemoteDataSourceImpl;
import com.dorvitro.messenger.data.setting.api.SettingApi;
import com.dorvitro.messenger.data.tenant.MessengerValidatorImpl;
import com.dorvitro.messenger.domain.AccessTokenProvider;

import java.util.HashMap;
import java.util.Map;

class MessengerApiModule {
    /**
     * Every map is touched only inside methods synchronized on this module, so one lock guards all
     * the caches.
     */
    private final Map<String, MessageRemoteDataSource> messageRemoteMap = new HashMap<>();
    private final Map<String, ChannelRemoteDataSource> channelRemoteMap = new HashMap<>();
    private final Map<String, VoipApi> voipApiMap = new HashMap<>();
    private final Map<String, MemberApi> memberApiMap = new HashMap<>();
    private final Map<String, CommandDataSource> commandRemoteMap = new HashMap<>();
    private final Map<String, SettingRemoteDataSource> settingRemoteMap = new HashMap<>();
    /**
     * Created lazily by getMessengerValidator and kept for the module's lifetime; it is not keyed
     * by session.
     */
    private AccessTokenProvider messengerValidator;

    MessageRemoteDataSource getMessageApi(LoginInfo loginInfo) {
        // Reads the public tenantDomain and session fields; loginInfo and its session must be
        // non-null.
        return getMessageApiInternal(loginInfo.tenantDomain, loginInfo.session);
    }

    MessageRemoteDataSource getMessageApi(MultiTenantItem tenant) {
        return getMessageApiInternal(tenant.getDomain(), tenant.getSession());
    }

    /**
     * Example: the first call for session key K builds a MessageApi and a NoticeApi client and
     * stores one MessageRemoteDataSourceImpl under K; a later call with K, even for another
     * domain, returns that same object without touching the factory.
     */
    private synchronized MessageRemoteDataSource getMessageApiInternal(String domain, Session session) {
        // Only the session key selects the entry; the domain is used only when the entry is first
        // built.
        String key = session.getKeyValue();
        if (!messageRemoteMap.containsKey(key)) {
            MessageApi messageApi = getApiClient(domain, session, MessageApi.class);
            NoticeApi noticeApi = getApiClient(domain, session, NoticeApi.class);
            MessageRemoteDataSource remote = new MessageRemoteDataSourceImpl(messageApi, noticeApi);
            messageRemoteMap.put(key, remote);
        }
        // HashMap accepts a null key, so a null key value still caches one shared entry.
        return messageRemoteMap.get(key);
    }

    ChannelRemoteDataSource getChannelRemoteDataSource(LoginInfo loginInfo) {
        return getChannelRemoteDataSourceInternal(loginInfo.tenantDomain, loginInfo.session);
    }

    ChannelRemoteDataSource getChannelRemoteDataSource(MultiTenantItem tenant) {
        return getChannelRemoteDataSourceInternal(tenant.getDomain(), tenant.getSession());
    }

    private synchronized ChannelRemoteDataSource getChannelRemoteDataSourceInternal(String domain, Session session) {
        String key = session.getKeyValue();
        if (!channelRemoteMap.containsKey(key)) {
            // This cache builds its own ChannelApi client, separate from the one built for
            // settings.
            ChannelApi channelApi = getApiClient(domain, session, ChannelApi.class);
            ChannelRemoteDataSource remote = new ChannelRemoteDataSourceImpl(channelApi);
            channelRemoteMap.put(key, remote);
        }
        return channelRemoteMap.get(key);
    }

    /**
     * dorvitroService and repository are used only on the first call for a key. Later calls with
     * other arguments still get the cached instance.
     */
    MemberApi getMemberApi(DorvitroService dorvitroService, MemberRepository repository, LoginInfo loginInfo) {
        return getMemberApiInternal(dorvitroService, repository, loginInfo.session);
    }

    MemberApi getMemberApi(DorvitroService dorvitroService, MemberRepository repository, MultiTenantItem tenant) {
        return getMemberApiInternal(dorvitroService, repository, tenant.getSession());
    }

    private synchronized MemberApi getMemberApiInternal(DorvitroService dorvitroService, MemberRepository repository, Session session) {
        String key = session.getKeyValue();
        if (!memberApiMap.containsKey(key)) {
            // No API client is created here; the implementation works through the supplied service
            // and repository.
            MemberApi memberApi = new MemberApiImpl(repository, dorvitroService);
            memberApiMap.put(key, memberApi);
        }
        return memberApiMap.get(key);
    }

    VoipApi getVoipApi(LoginInfo loginInfo) {
        return getVoipApiInternal(loginInfo.tenantDomain, loginInfo.session);
    }

    VoipApi getVoipApi(MultiTenantItem tenant) {
        return getVoipApiInternal(tenant.getDomain(), tenant.getSession());
    }

    private synchronized VoipApi getVoipApiInternal(String domain, Session session) {
        String key = session.getKeyValue();
        if (!voipApiMap.containsKey(key)) {
            // The raw client itself is cached here, with no data source wrapping it.
            VoipApi voipApi = getApiClient(domain, session, VoipApi.class);
            voipApiMap.put(key, voipApi);
        }
        return voipApiMap.get(key);
    }

    CommandDataSource getCommandRemoteDataSource(LoginInfo loginInfo) {
        return getCommandRemoteDataSourceInternal(loginInfo.tenantDomain, loginInfo.session);
    }

    CommandDataSource getCommandRemoteDataSource(MultiTenantItem tenant) {
        return getCommandRemoteDataSourceInternal(tenant.getDomain(), tenant.getSession());
    }

    private synchronized CommandDataSource getCommandRemoteDataSourceInternal(String domain, Session session) {
        String key = session.getKeyValue();
        if (!commandRemoteMap.containsKey(key)) {
            CommandApi commandApi = getApiClient(domain, session, CommandApi.class);
            commandRemoteMap.put(key, new CommandRemoteRepository(commandApi));
        }
        return commandRemoteMap.get(key);
    }

    SettingRemoteDataSource getSettingRemoteDataSource(LoginInfo loginInfo) {
        return getSettingRemoteDataSourceInternal(loginInfo.tenantDomain, loginInfo.session);
    }

    SettingRemoteDataSource getSettingRemoteDataSource(MultiTenantItem tenant) {
        return getSettingRemoteDataSourceInternal(tenant.getDomain(), tenant.getSession());
    }

    private synchronized SettingRemoteDataSource getSettingRemoteDataSourceInternal(String domain, Session session) {
        String key = session.getKeyValue();
        if (!settingRemoteMap.containsKey(key)) {
            SettingApi settingApi = getApiClient(domain, session, SettingApi.class);
            // Settings also need channel endpoints, so a second ChannelApi client is built here,
            // not shared with channelRemoteMap.
            ChannelApi channelApi = getApiClient(domain, session, ChannelApi.class);
            SettingRemoteDataSource remoteDataSource = new SettingRemoteDataSourceImpl(settingApi, channelApi);
            settingRemoteMap.put(key, remoteDataSource);
        }
        return settingRemoteMap.get(key);
    }

    /**
     * Synchronized so that concurrent first calls still create only one validator.
     */
    synchronized AccessTokenProvider getMessengerValidator() {
        if (messengerValidator == null) {
            messengerValidator = new MessengerValidatorImpl();
        }
        return messengerValidator;
    }

    /**
     * Callers already hold this module's monitor, and Java monitors are re-entrant, so the nested
     * lock does not block. Each call goes to the factory; the maps above are what keep one result
     * per session.
     */
    private synchronized <T> T getApiClient(String domain, Session session, Class<T> api) {
        return MessengerApiClientFactory.create(domain, api, session);
    }
}
