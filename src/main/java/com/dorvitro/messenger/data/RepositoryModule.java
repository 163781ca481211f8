/*
 * Caches repositories in static maps so that each account session gets one instance of each kind
 * and reuses it. Each public getter has one overload for LoginInfo and one for MultiTenantItem.
 * Both pull out the tenant code, member id and session key value, then call a static synchronized
 * internal method that looks the key up and builds on a miss. Realm-backed repositories get their
 * configuration from RealmComponent.getDatabaseConfig at creation. Message repositories are built
 * after, and on top of, the channel repository for the same session. The maps are static, so every
 * RepositoryModule instance shares them, and no entry is removed in this class.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.api.DorvitroService;
import com.dorvitro.messenger.data.channel.ChannelLocalDataSourceImpl;
import com.dorvitro.messenger.data.channel.ChannelRemoteDataSource;
import com.dorvitro.messenger.data.channel.ChannelRepositoryImpl;
import com.dorvitro.messenger.data.channel.FavorityRepository;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.command.CommandLocalRepository;
import com.dorvitro.messenger.data.command.CommandRepository;
import com.dorvitro.messenger.data.member.MemberApi;
import com.dorvitro.messenger.data.member.MemberDatabaseImpl;
import com.dorvitro.messenger.data.member.MemberRepositoryImpl;
import com.dorvitro.messenger.data.message.MessageDatabaseImpl;
import com.dorvitro.messenger.data.message.MessageRemoteDataSource;
import com.dorvitro.messenger.data.message.MessageRepositoryImpl;
import com.dorvitro.messenger.data.message.NoticeRepositoryImpl;
import com.dorvitro.messenger.data.organization.OrganizationApiImpl;
import com.dorvitro.messenger.data.organization.OrganizationRepositoryImpl;
import com.dorvitro.messenger.data.setting.SettingRemoteDataSource;
import com.dorvitro.messenger.data.setting.SettingRepositoryImpl;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.domain.NoticeRepository;
import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.domain.NoticeStream;

import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Map;

class RepositoryModule {

    /**
     * Only one notice repository exists for the whole process, whatever notice stream later calls
     * pass in.
     */
    private static NoticeRepository noticeRepository;

    /**
     * Keyed by the service object itself. Two calls with the same service but different access
     * URLs share the repository built for the first URL.
     */
    private static Map<DorvitroService, DepartmentRepository> organizationRepositoryMap
            = new HashMap<>();

    /**
     * The remaining maps are keyed by the session key value, so one account's repositories are
     * reused while that session key stays the same.
     */
    private static Map<String, ChannelRepository> channelRepositoryMap
            = new HashMap<>();

    private static Map<String, MessageRepository> messageRepositoryMap
            = new HashMap<>();

    private static Map<String, MemberRepository> memberRepositoryMap
            = new HashMap<>();

    private static Map<String, CommandDataSource> commandRepositoryMap
            = new HashMap<>();

    private static Map<String, SettingRepository> settingRepositoryMap
            = new HashMap<>();

    /**
     * Created lazily on the first call; later calls return the cached instance and ignore their
     * noticeStream argument.
     */
    NoticeRepository getNoticeRepository(NoticeStream noticeStream) {
        synchronized (this) {
            if (noticeRepository == null) {
                noticeRepository = new NoticeRepositoryImpl(noticeStream);
            }
        }
        return noticeRepository;
    }

    /**
     * Locks on the class object, which is the same lock the static synchronized methods below use,
     * so all cache updates in this class are serialized together.
     */
    DepartmentRepository getOrganizationRepository(DorvitroService service, String accessUrl) {
        synchronized (RepositoryModule.class) {
            if (!organizationRepositoryMap.containsKey(service)) {
                final OrganizationApiImpl api = new OrganizationApiImpl(service, accessUrl);
                final DepartmentRepository organizationRepository = new OrganizationRepositoryImpl(api);
                organizationRepositoryMap.put(service, organizationRepository);
            }
            return organizationRepositoryMap.get(service);
        }
    }

    /**
     * The remote data source is requested from messengerApiModule on every call, even when a
     * cached repository is returned and it goes unused.
     */
    ChannelRepository getChannelRepository(
            LoginInfo info,
            MessengerApiModule messengerApiModule,
            MemberRepository memberRepository) {

        return getChannelRepositoryInternal(
                info.tenantCode,
                info.session.getKeyValue(),
                info.memberId,
                messengerApiModule.getChannelRemoteDataSource(info),
                memberRepository
        );
    }

    ChannelRepository getChannelRepository(
            MultiTenantItem item,
            MessengerApiModule messengerApiModule,
            MemberRepository memberRepository) {

        return getChannelRepositoryInternal(
                item.getTenantCode(),
                item.getSession().getKeyValue(),
                item.getMemberId(),
                messengerApiModule.getChannelRemoteDataSource(item),
                memberRepository
        );
    }

    /**
     * Tenant code, member id, remote source and member repository are used only when the key is
     * new. A later call with the same key gets the first repository back, whatever arguments it
     * passes.
     */
    private static synchronized ChannelRepository getChannelRepositoryInternal(
            String tenantCode,
            String apiKey,
            String memberId,
            ChannelRemoteDataSource remoteDataSource,
            MemberRepository memberRepository) {

        if (!channelRepositoryMap.containsKey(apiKey)) {
            // Null when tenantCode or memberId is empty, and it is then passed on to the local
            // data source as it is.
            RealmConfiguration config = RealmComponent.getDatabaseConfig(tenantCode, memberId);
            final ChannelLocalDataSourceImpl localDataSource = new ChannelLocalDataSourceImpl(config);
            // A new FavorityRepository is created for each channel repository, so favorites state
            // is not shared between sessions.
            final ChannelRepository channelRepository = new ChannelRepositoryImpl(
                    localDataSource,
                    remoteDataSource,
                    memberRepository,
                    new FavorityRepository(),
                    memberId);

            channelRepositoryMap.put(apiKey, channelRepository);
        }
        return channelRepositoryMap.get(apiKey);
    }

    /**
     * Gets the channel repository first, so the message repository is wired to the channel
     * repository cached under the same session key.
     */
    MessageRepository getMessageRepository(
            LoginInfo info,
            MessengerApiModule messengerApiModule,
            MemberRepository memberRepository) {

        ChannelRepository channelRepository =
                getChannelRepository(info, messengerApiModule, memberRepository);

        return getMessageRepositoryInternal(
                info.tenantCode,
                info.memberId,
                info.session.getKeyValue(),
                channelRepository,
                messengerApiModule.getMessageApi(info),
                memberRepository
        );
    }

    MessageRepository getMessageRepository(
            MultiTenantItem item,
            MessengerApiModule messengerApiModule,
            MemberRepository memberRepository) {

        ChannelRepository channelRepository =
                getChannelRepository(item, messengerApiModule, memberRepository);

        return getMessageRepositoryInternal(
                item.getTenantCode(),
                item.getMemberId(),
                item.getSession().getKeyValue(),
                channelRepository,
                messengerApiModule.getMessageApi(item),
                memberRepository
        );
    }

    /**
     * Note the parameter order: memberId comes before apiKey here, unlike
     * getChannelRepositoryInternal, and callers pass it to match.
     */
    private static synchronized MessageRepository getMessageRepositoryInternal(
            String tenantCode,
            String memberId,
            String apiKey,
            ChannelRepository channelRepository,
            MessageRemoteDataSource messageRemoteDataSource,
            MemberRepository memberRepository) {

        if (!messageRepositoryMap.containsKey(apiKey)) {
            // Uses the same tenant and member as the channel repository, so both point at the same
            // database file name.
            RealmConfiguration config = RealmComponent.getDatabaseConfig(tenantCode, memberId);

            final MessageDatabaseImpl messageDatabase = new MessageDatabaseImpl(config);
            final MessageRepository messageRepository = new MessageRepositoryImpl(
                    messageDatabase,
                    messageRemoteDataSource,
                    memberRepository,
                    channelRepository);
            messageRepositoryMap.put(apiKey, messageRepository);
        }
        return messageRepositoryMap.get(apiKey);
    }

    /**
     * Here the caller supplies memberApi directly instead of a MessengerApiModule.
     */
    MemberRepository getMemberRepository(LoginInfo info, MemberApi memberApi) {
        return getMemberRepositoryInternal(
                info.tenantCode,
                info.memberId,
                info.session.getKeyValue(),
                memberApi
        );
    }

    MemberRepository getMemberRepository(MultiTenantItem item, MemberApi memberApi) {
        return getMemberRepositoryInternal(
                item.getTenantCode(),
                item.getMemberId(),
                item.getSession().getKeyValue(),
                memberApi
        );
    }

    /**
     * Returns the cached MemberRepositoryImpl for the session key, or builds one with its own
     * MemberDatabaseImpl over the configuration for this tenant and member.
     */
    private static synchronized MemberRepository getMemberRepositoryInternal(
            String tenantCode,
            String memberId,
            String apiKey,
            MemberApi memberApi) {

        if (!memberRepositoryMap.containsKey(apiKey)) {
            RealmConfiguration config = RealmComponent.getDatabaseConfig(tenantCode, memberId);
            final MemberDatabaseImpl memberDatabase = new MemberDatabaseImpl(config);
            final MemberRepositoryImpl memberRepository = new MemberRepositoryImpl(memberDatabase, memberApi);
            memberRepositoryMap.put(apiKey, memberRepository);
        }
        return memberRepositoryMap.get(apiKey);
    }

    /**
     * Command data needs no database configuration, so only the session key and the remote source
     * are passed in.
     */
    CommandDataSource getCommandRepository(LoginInfo info, MessengerApiModule messengerApiModule) {
        return getCommandRepositoryInternal(
                info.session.getKeyValue(),
                messengerApiModule.getCommandRemoteDataSource(info)
        );
    }

    CommandDataSource getCommandRepository(MultiTenantItem item, MessengerApiModule messengerApiModule) {
        return getCommandRepositoryInternal(
                item.getSession().getKeyValue(),
                messengerApiModule.getCommandRemoteDataSource(item)
        );
    }

    private static synchronized CommandDataSource getCommandRepositoryInternal(
            String apiKey,
            CommandDataSource commandDataSource) {

        // The remote source is wrapped together with a new CommandLocalRepository, and the
        // CommandRepository that comes out is itself a CommandDataSource.
        if (!commandRepositoryMap.containsKey(apiKey)) {
            final CommandDataSource commandRepository = new CommandRepository(
                    commandDataSource, new CommandLocalRepository()
            );
            commandRepositoryMap.put(apiKey, commandRepository);
        }
        return commandRepositoryMap.get(apiKey);
    }

    /**
     * Setting repositories only wrap the remote data source and need no database configuration.
     */
    SettingRepository getSettingRepository(LoginInfo info, MessengerApiModule messengerApiModule) {
        return getSettingRepositoryInternal(
                info.session.getKeyValue(),
                messengerApiModule.getSettingRemoteDataSource(info)
        );
    }

    SettingRepository getSettingRepository(MultiTenantItem item, MessengerApiModule messengerApiModule) {
        return getSettingRepositoryInternal(
                item.getSession().getKeyValue(),
                messengerApiModule.getSettingRemoteDataSource(item)
        );
    }

    private static synchronized SettingRepository getSettingRepositoryInternal(
            String apiKey,
            SettingRemoteDataSource settingRemoteDataSource) {

        // On a cache hit the newly passed remote data source is discarded.
        if (!settingRepositoryMap.containsKey(apiKey)) {
            final SettingRepositoryImpl settingRepositoryImpl =
                    new SettingRepositoryImpl(settingRemoteDataSource);
            settingRepositoryMap.put(apiKey, settingRepositoryImpl);
        }
        return settingRepositoryMap.get(apiKey);
    }

}
