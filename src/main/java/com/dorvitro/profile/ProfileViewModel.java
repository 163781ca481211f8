/*
 * Keeps the state behind a member profile screen and exposes the member to show as LiveData. The
 * constructor reads the session, tenant URL, own member id and tenant id from the login repository
 * once and stores them. loadMember either fetches the target member on an io thread, with a
 * single-member request as fallback when the batch result is empty, or builds a Member from values
 * handed in through Factory. UI actions flow through one PublishSubject: views push events into it
 * and observers get a hidden Observable of it. Subscriptions sit in a CompositeDisposable that
 * onCleared disposes and then nulls, so loadMember has to run before clearing.
 */
package com.dorvitro.profile;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.MemberRepository;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.MemberRole;
import com.dorvitro.entity.Session;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;

public class ProfileViewModel extends ViewModel {
    /**
     * The same subject is written through getProfileViewEvents and read through
     * getProfileViewEventObservable. A PublishSubject delivers only events emitted after an
     * observer subscribed.
     */
    final PublishSubject<ProfileViewEvent> profileViewEvents = PublishSubject.create();
    protected final MutableLiveData<Member> memberLiveData = new MutableLiveData<>();
    protected final MemberRepository memberRepository;
    protected final Session session;
    protected final String tenantId;
    protected final String targetMemberId;
    protected final String baseUrl;
    protected final String myMemberId;

    /**
     * Set once at construction. It is false only when the last login type equals SERVER, and
     * getLastLoginType must not return null because equals is called on it.
     */
    private final boolean isVoipEnabled;

    /**
     * Not final because onCleared sets it to null. After that, the repository branch of loadMember
     * would fail on disposables.add.
     */
    protected io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Fields from here down feed only the locally built Member in loadMember. The three-argument
     * constructor leaves them null, 0 and false.
     */
    private final String name;
    private final String email;
    private final String profileUrl;
    private final MemberRole memberRole;
    private final int placeholderRes;
    /**
     * When true, loadMember builds the Member locally even if targetMemberId is set.
     */
    private final boolean hasFullMemberInfo;

    /**
     * Private, so instances come either from Factory.create with the full argument set or from the
     * public constructor with defaults.
     */
    private ProfileViewModel(MemberRepository memberRepository, LoginRepository loginRepository,
                            String targetMemberId, String name, String email, String profileUrl,
                            MemberRole memberRole, int placeholderRes, boolean hasFullMemberInfo) {
        this.memberRepository = memberRepository;
        this.targetMemberId = targetMemberId;
        // A snapshot taken once; the getters below return these stored values.
        this.session = loginRepository.getSession();
        this.baseUrl = loginRepository.getTenantUrl();
        this.myMemberId = loginRepository.getMemberId();
        this.tenantId = loginRepository.getTenantId();
        this.isVoipEnabled = !loginRepository.getLastLoginType().equals(LoginType.SERVER);
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.name = name;
        this.email = email;
        this.profileUrl = profileUrl;
        this.memberRole = memberRole;
        this.placeholderRes = placeholderRes;
        this.hasFullMemberInfo = hasFullMemberInfo;
    }

    /**
     * No local member data is given, so a non-empty targetMemberId always leads to a repository
     * fetch.
     */
    public ProfileViewModel(MemberRepository memberRepository, LoginRepository loginRepository, String targetMemberId) {
        this(memberRepository, loginRepository, targetMemberId, null, null, null, null, 0, false);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Session getSession() {
        return session;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public PublishSubject<ProfileViewEvent> getProfileViewEvents() {
        return profileViewEvents;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels a pending member load, so it cannot call setValue after the model is
        // cleared.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        disposables = null;
    }

    public LiveData<Member> getMemberLiveData() {
        return memberLiveData;
    }

    /**
     * Path choice, for example: id "m1" with hasFullMemberInfo false fetches remotely; an empty
     * id, or hasFullMemberInfo true, publishes the local fields. On a remote error BaseLog.w logs
     * it and the LiveData keeps its old value.
     */
    public void loadMember() {
        if (!TextUtils.isEmpty(targetMemberId) && !hasFullMemberInfo) {
            // The fetch runs on the io scheduler, and the result is observed on the main thread
            // because LiveData.setValue must be called there.
            disposables.add(memberRepository.getMembersByIds(Collections.singletonList(targetMemberId))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(this::resolveMember)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(memberLiveData::setValue, BaseLog::w));
        } else {
            // Sets the value synchronously. The ProfileImage is built even when profileUrl is
            // null.
            memberLiveData.setValue(
                    Member.builder()
                            .name(name)
                            .emailAddress(email)
                            .profileImage(new Member.ProfileImage(profileUrl))
                            .tenantMemberRole(memberRole)
                            .build()
            );
        }
    }

    // Falls back to a single-member lookup when the batch lookup returns nothing.
    private SingleSource<Member> resolveMember(List<Member> members) {
        // If the batch returns several members, only the first one is used. For example, [a, b]
        // gives a, and [] triggers getMember(targetMemberId).
        return !members.isEmpty()
                ? Single.just(members.iterator().next())
                : memberRepository.getMember(targetMemberId);
    }

    public boolean isVoipEnabled() {
        return isVoipEnabled;
    }

    public Observable<ProfileViewEvent> getProfileViewEventObservable() {
        // hide() keeps callers from casting the result back to a subject and emitting into it.
        return profileViewEvents.hide();
    }

    public boolean isMyMember() {
        // Needs a non-null myMemberId. A null targetMemberId simply gives false.
        return this.myMemberId.equals(targetMemberId);
    }

    /**
     * Carries the constructor arguments, because the provider creates view models only through
     * this factory.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        protected final MemberRepository memberRepository;
        protected final LoginRepository accountManager;
        protected final String targetMemberId;
        private final String name;
        private final String email;
        private final String profileUrl;
        private final MemberRole memberRole;
        private final int placeholderRes;
        private final boolean hasFullMemberInfo;

        public Factory(MemberRepository memberRepository, LoginRepository loginRepository, String targetMemberId) {
            // Same defaults as the view model's three-argument constructor.
            this(memberRepository, loginRepository, targetMemberId, null, null, null, null, 0, false);
        }

        public Factory(MemberRepository memberRepository, LoginRepository loginRepository, String targetMemberId, String name, String email, String profileUrl, MemberRole memberRole, int placeholderRes, boolean hasFullMemberInfo) {
            this.memberRepository = memberRepository;
            this.targetMemberId = targetMemberId;
            this.accountManager = loginRepository;
            this.name = name;
            this.email = email;
            this.profileUrl = profileUrl;
            this.memberRole = memberRole;
            this.placeholderRes = placeholderRes;
            this.hasFullMemberInfo = hasFullMemberInfo;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked; the result is always a ProfileViewModel cast to T.
            return (T) new ProfileViewModel(memberRepository, accountManager, targetMemberId,
                    name, email, profileUrl, memberRole, placeholderRes, hasFullMemberInfo);
        }
    }
}
