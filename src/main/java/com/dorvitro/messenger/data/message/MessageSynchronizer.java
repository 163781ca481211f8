/*
 * Keeps a tenant's local message store in step with one server-side message event on a channel.
 * sync looks up the account's item for the tenant off the main thread, then syncMessageInternal
 * opens that tenant and member's Realm database and either removes the message at seq or fetches
 * messages from the remote data source and stores them. After storing, syncUnknownMembers collects
 * sender ids, plus member ids carried in system message text, and asks the member repository to
 * fetch them. Each stage subscribes on its own and returns nothing, and errors are logged or
 * swallowed so no failure reaches the caller.
 */
package com.dorvitro.messenger.data.message;

import android.content.Context;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.RealmComponent;
import com.dorvitro.messenger.data.websocket.message.ChannelSystemMessage;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.MessageEventType;
import com.dorvitro.messenger.domain.MessageQueryType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.repository.RepositoryHolder;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MessageSynchronizer {

    /**
     * Page size for Created events, so one event asks the server for at most 200 messages.
     */
    private static final int MESSAGE_FETCH_LIMIT = 200;
    /**
     * Used only to parse the text of system messages into ChannelSystemMessage.
     */
    private final Gson gson = new Gson();

    public void sync(String tenantCode, String channelId, long seq, MessageEventType event, Context context) {
        // Returns at once, and subscribeOn runs the lookup and the follow-up work, including the
        // synchronous remove for Deleted events, on the io scheduler. If the account has no item
        // for tenantCode, the filter empties the result and nothing runs. onErrorComplete after
        // the log ends a failed chain quietly, so the error never reaches RxJava's global handler.
        new RepositoryHolder()
                .getAccountRepository(context)
                .getMultiTenantItems()
                .subscribeOn(Schedulers.io())
                .filter(map -> map.containsKey(tenantCode))
                .map(map -> map.get(tenantCode))
                .doOnSuccess(item -> syncMessageInternal(item, channelId, seq, event))
                .doOnError((Consumer<Throwable>) BaseLog::w)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * The database config is keyed by tenant code and member id, so each pair writes to its own
     * store. A fresh MessageDatabaseImpl is built for every event.
     */
    private void syncMessageInternal(MultiTenantItem item, String channelId, long seq, MessageEventType event) {
        RealmConfiguration databaseConfig = RealmComponent.getDatabaseConfig(item.getTenantCode(), item.getMemberId());
        MessageDatabase messageDatabase = new MessageDatabaseImpl(databaseConfig);

        // Deletions need no network call and are applied locally by seq and channel.
        if (event.equals(MessageEventType.Deleted)) {
            messageDatabase.remove(seq, channelId);
        } else {
            // Raw List because the response element type is only turned into Message entities by
            // Mapper::convert below.
            Single<? extends List> apiCall = null;

            // Created: the page of messages ending at seq; Updated: only the message at seq
            if (event.equals(MessageEventType.Created)) {
                // The +1 puts the bound just past seq so the new message itself falls inside the
                // page. For example, seq 500 asks for up to 200 messages before 501.
                apiCall = getMessageApi(item).fetchMessage(channelId, MessageQueryType.Before, seq + 1, MESSAGE_FETCH_LIMIT);
            } else if (event.equals(MessageEventType.Updated)) {
                // The -1 with a limit of 1 picks exactly the edited message. For example, seq 500
                // asks for one message after 499, which is 500.
                apiCall = getMessageApi(item).fetchMessage(channelId, MessageQueryType.After, seq - 1, 1);
            }

            // Any other event type leaves apiCall null, so nothing is fetched or stored.
            if (apiCall != null) {
                // Messages are stored by addAll before member sync starts. If addAll throws, the
                // member step is skipped and the error is logged. Member sync subscribes
                // separately, so its failures never affect this chain.
                apiCall.map((Function<List, List>) Mapper::convert)
                        .doOnSuccess(messageDatabase::addAll)
                        .doOnSuccess(messages -> syncUnknownMembers(messages))
                        .ignoreElement()
                        .doOnError((Consumer<Throwable>) BaseLog::w)
                        .onErrorComplete()
                        .subscribe();
            }
        }
    }

    /**
     * A null or empty list does nothing.
     */
    private void syncUnknownMembers(List<Message> messages) {
        if (messages != null && !messages.isEmpty()) {
            MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();

            // Builds one id set from the senders of non-system messages followed by ids parsed
            // from system messages. concatMap flattens the two lists and HashSet drops duplicates,
            // so each member is requested once. For example, two messages from A plus a system
            // message naming host A and members B and C give {A, B, C}. A null sender id makes map
            // fail, and like any other error it is swallowed without logging, so no members are
            // fetched for that batch.
            Single.concat(Observable.fromIterable(messages)
                            .filter(it -> it.getType() != MessageType.SYSTEM)
                            .map(Message::getSenderId)
                            .toList(),
                    Observable.fromIterable(messages)
                            .filter(it -> it.getType() == MessageType.SYSTEM)
                            .flatMap(message -> Observable.fromIterable(extractMemberIdsFromSystemMessage(message)))
                            .toList()
            )
                    .concatMap(io.reactivex.Flowable::fromIterable)
                    .toList()
                    .map(HashSet::new)
                    .flatMap(memberRepository::fetchMember)
                    .ignoreElement()
                    .onErrorComplete()
                    .subscribe();
        }
    }


    /**
     * Returns the host first, then the listed members. Null text parses to null and gives an empty
     * list, while malformed JSON throws inside flatMap and ends the member sync through
     * onErrorComplete.
     */
    private List<String> extractMemberIdsFromSystemMessage(Message message) {
        List<String> result = new ArrayList<>();
        ChannelSystemMessage systemLog = gson.fromJson(message.getText(), ChannelSystemMessage.class);

        if (systemLog != null && systemLog.getMember() != null) {
            ChannelSystemMessage.Member member = systemLog.getMember();
            if (member.getHost() != null) {
                result.add(member.getHost());
            }

            if (member.getMembers() != null) {
                result.addAll(member.getMembers());
            }
        }

        return result;
    }

    /**
     * Uses the tenant-specific data source, so each request goes to the account that owns the
     * event.
     */
    private MessageRemoteDataSource getMessageApi(MultiTenantItem multiTenantItem) {
        return DataComponent.getMessageApi(multiTenantItem);
    }

}
