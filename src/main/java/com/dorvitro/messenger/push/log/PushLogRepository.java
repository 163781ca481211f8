/*
 * Stores received pushes in a dedicated Realm file and returns them as text for a time range. All
 * Realm work runs on the Handler's thread. The constructor posts the open, and recordPush builds
 * an entry on the caller's thread and posts the insert. findSessionKey posts a query that
 * completes its emitter with the joined entry lines. Until the open has run, or if it failed,
 * realm stays null and both calls short-circuit.
 */
package com.dorvitro.messenger.push.log;

import android.os.Handler;
import android.text.TextUtils;

import com.dorvitro.messenger.push.PushLogSink;
import com.dorvitro.messenger.push.model.PushMessageModel;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;

public class PushLogRepository implements PushLogSink {

    private final Handler handler;
    /**
     * Written on the handler thread and read on callers' threads, hence volatile. It is null
     * before initRealm runs or after the open failed.
     */
    private volatile Realm realm;

    public PushLogRepository(Handler handler) {
        this.handler = handler;
        handler.post(() -> initRealm());
    }

    private void initRealm() {
        try {
            // A RealmError leaves realm null, which turns logging off for this instance's
            // lifetime.
            realm = openRealm();
        } catch (RealmError e) {
            return;
        }
    }

    private Realm openRealm() {
        // A schema change wipes this log file instead of migrating it, so stored entries are lost
        // then. The separate file name keeps it apart from other Realms.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name("dm_push_log.realm")
                .modules(new PushLogRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(realmConfig);
    }

    @Override
    public Single<String> findSessionKey(long from, long to) {
        // Before the Realm is open, the Single succeeds with a fixed message rather than failing.
        if (realm == null) {
            return Single.just("Realm is null");
        }
        return Single.create(emitter -> dispatchQuery(from, to, emitter));
    }

    private void dispatchQuery(long from, long to, SingleEmitter<String> emitter) {
        // The query runs inside a transaction on the handler thread and completes the emitter from
        // there. Bounds are inclusive: from=1000, to=2000 keeps entries received at exactly 1000
        // or 2000.
        Realm.Transaction transaction = openedRealm -> buildLogText(from, to, emitter, openedRealm);
        handler.post(() -> runTransaction(transaction));
    }

    private static void buildLogText(long from, long to, SingleEmitter<String> emitter, Realm realm) {
        RealmResults<PushLogEntry> results = realm.where(PushLogEntry.class)
                .between("receivedAt", from, to)
                .findAll();

        // An empty range yields an empty string, not an error.
        StringBuilder sb = new StringBuilder();
        for (PushLogEntry item : results) {
            sb.append(item.toString()).append("\n");
        }

        emitter.onSuccess(sb.toString());
    }

    private void runTransaction(Realm.Transaction transaction) {
        realm.executeTransaction(transaction);
    }

    @Override
    public void recordPush(PushMessageModel push, boolean isBackground, int importance, int ringerMode, int doNotDisturbMode, String pushConfig) {
        if (realm == null) {
            return;
        }

        PushLogEntry log = new PushLogEntry();
        log.setChannelId(push.getChannelId());
        log.setTitle(push.getTitle());
        log.setMessageId(push.getMessageId());
        log.setSenderId(push.getSenderId());
        log.setSentDateTime(push.getSentDateTime());
        log.setReceivedAt(System.currentTimeMillis());
        log.setBackground(isBackground);
        log.setImportance(importance);
        log.setRingerMode(ringerMode);
        log.setPushConfig(pushConfig);
        log.setDoNotDisturbMode(doNotDisturbMode);
        // A title of "Hi" with body "" counts as silent. Only a non-empty title together with
        // non-empty content gives false.
        log.setSilentPush(TextUtils.isEmpty(push.getTitle()) || TextUtils.isEmpty(push.getContent()));
        // The entry is still unmanaged here. insertLog copies it into Realm on the handler thread,
        // and a RealmError there drops it without notice.
        handler.post(() -> insertLog(log));
    }

    private void insertLog(PushLogEntry log) {
        try {
            realm.executeTransaction(transactionRealm -> writeLog(log, transactionRealm));
        } catch (RealmError e) {
            return;
        }
    }

    private static void writeLog(PushLogEntry log, Realm realmRef) {
        realmRef.copyToRealm(log);
    }
}
