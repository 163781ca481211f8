/*
 * Keeps members in a Realm database. Every operation runs as a Realm transaction on one background
 * HandlerThread created per instance, so operations are queued and executed one at a time in the
 * order they were posted. select resolves its Single from inside its transaction; addAll returns
 * at once and reports nothing back except log lines. Members are copied field by field between
 * Member and RMember, and the member role is stored as a JSON string.
 */
package com.dorvitro.messenger.data.member;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorvitro.entity.MemberRole;
import com.dorvitro.messenger.entity.Member;
import com.google.gson.Gson;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberDatabaseImpl implements MemberDatabase {

    private final RealmConfiguration realmConfig;
    private final Gson gson = new Gson();
    private final Handler handler;

    public MemberDatabaseImpl(RealmConfiguration realmConfig) {
        this.realmConfig = realmConfig;

        HandlerThread thread = new HandlerThread(MemberDatabaseImpl.class.getSimpleName());
        // The thread must be started before getLooper() is called, because its looper only exists
        // once the thread is running.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public Single<Set<Member>> select(final Set<String> memberId) {
        final long startTime = System.currentTimeMillis();
        // Nothing is queued until the Single is subscribed. onSuccess is called on the handler
        // thread inside the transaction, so downstream operators run there unless the subscriber
        // moves to another scheduler. An empty id set gives an empty `in` query.
        return Single.create(emitter -> executeTransaction(realm -> {
            Set<Member> members = new HashSet<>();
            try {
                String[] args = memberId.toArray(new String[memberId.size()]);
                RealmResults<RMember> realmResults = realm.where(RMember.class).in("id", args).findAll();
                for (RMember item : realmResults) {
                    members.add(convert(item));
                }
            } catch (Throwable t) {
                emitter.onError(t);
                // Rethrowing makes Realm cancel the transaction. The error then reaches the catch
                // blocks in executeTransaction and is logged, after the subscriber has already
                // received it.
                throw t;
            }

            emitter.onSuccess(members);
            BaseLog.d("ElapsedTime MemberDB select : " + (System.currentTimeMillis() - startTime));
        }));
    }

    @Override
    public void addAll(Collection<Member> members) {
        final long startTime = System.currentTimeMillis();
        // The members are converted on the handler thread when the posted task runs, not when this
        // method is called. copyToRealmOrUpdate inserts new ids and overwrites rows whose id
        // already exists.
        executeTransaction(realm -> {
            List<RMember> rMembers = new ArrayList<>();
            for (Member member : members) {
                rMembers.add(convert(member));
            }

            realm.copyToRealmOrUpdate(rMembers);
            BaseLog.d("ElapsedTime MemberDB AddAll : " + (System.currentTimeMillis() - startTime)
                    + ", Member Count :" + members.size());
        });
    }

    // Runs the transaction on the dedicated handler thread
    private synchronized void executeTransaction(final Realm.Transaction action) {
        // A Realm instance is opened and closed on the handler thread for each task, because Realm
        // instances may only be used on the thread that opened them. Failures are logged, not
        // rethrown, so one failing task does not stop later queued tasks.
        handler.post(() -> {
            try (Realm realm = Realm.getInstance(realmConfig)) {
                realm.executeTransaction(action);
            } catch (Exception e) {
                BaseLog.e("RealmException in MemberDatabaseImpl.executeTransaction(). - " + e);
            } catch (Throwable throwable) {
                BaseLog.e("RealmThrowable in MemberDatabaseImpl.executeTransaction(). - " + throwable);
            }
        });
    }

    /**
     * Only these fields are restored. nativeName, tenantId, employeeNumber, officeHours and
     * vacation stay unset on the returned Member. The empty role string written for a member with
     * no role is parsed back as a null role.
     */
    private Member convert(RMember rMember) {
        Member member = new Member();
        member.setEmailAddress(rMember.getEmailAddress());
        member.setId(rMember.getId());
        member.setName(rMember.getName());
        member.setEnglishName(rMember.getEnglishName());
        member.setNickname(rMember.getNickname());
        member.setPhone(rMember.getPhone());
        member.setPosition(rMember.getPosition());
        member.setProfileImage(rMember.getProfileImage());
        member.setTel(rMember.getTel());
        member.setMemberRole(gson.fromJson(rMember.getTenantMemberRole(), MemberRole.class));
        return member;
    }

    private RMember convert(Member member) {
        RMember rMember = new RMember();
        rMember.setEmailAddress(member.getEmailAddress());
        rMember.setId(member.getId());
        rMember.setName(member.getName());
        rMember.setEnglishName(member.getEnglishName());
        rMember.setNickname(member.getNickname());
        rMember.setPhone(member.getPhone());
        rMember.setPosition(member.getPosition());
        rMember.setProfileImage(member.getProfileImage());
        rMember.setTel(member.getTel());
        // A missing role is stored as an empty string instead of null.
        rMember.setTenantMemberRole(member.getMemberRole() != null ? gson.toJson(member.getMemberRole()) : "");
        return rMember;
    }
}
