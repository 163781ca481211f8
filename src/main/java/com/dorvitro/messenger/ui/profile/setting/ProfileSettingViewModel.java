/*
 * Holds the state of one member's profile settings screen: the member, their vacation, the
 * organization's profile settings, whether the organization chart is enabled, a loading flag and
 * the last error code, each handed out as read-only LiveData. The constructor starts the chart,
 * member, vacation and settings loads and a member-event subscription, and every subscription goes
 * into one CompositeDisposable that onCleared disposes. The three write methods raise loading,
 * call the vacation repository and, once it completes, call refresh so member and vacation are
 * fetched again. Their failures go through onLoadingError, which lowers loading before the shared
 * onError, and a saved vacation also pushes its isCurrent flag to observeUpdates subscribers.
 */
package com.dorvitro.messenger.ui.profile.setting;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.entity.ProfileSetting;
import com.dorvitro.entity.Vacation;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.MemberEvent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.entity.Member;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.util.HashSet;
import java.util.Set;

public class ProfileSettingViewModel extends ViewModel {
    private final MutableLiveData<Member> member = new MutableLiveData<>();
    private final MutableLiveData<ProfileSetting> profileSetting = new MutableLiveData<>();
    private final MutableLiveData<Boolean> organizationChartEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Vacation> vacation = new MutableLiveData<>();
    private final MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    /**
     * Hot stream of vacation-save events carrying the isCurrent flag given to saveVacation; as a
     * PublishSubject it does not replay, so a subscriber only sees saves made after it subscribed.
     */
    private final PublishSubject<Boolean> updates = PublishSubject.create();

    private final MemberRepository memberRepository;
    /**
     * A different type from memberRepository despite the shared simple name; it serves the
     * vacation read and all three write operations.
     */
    private final com.dorvitro.account.MemberRepository vacationRepository;
    private final SettingRepository profileSettingRepository;
    private final DepartmentRepository organizationChartRepository;

    /**
     * The member this screen shows; fetchMember, fetchVacation, saveVacation and the member-event
     * filter all use it, while updateVacationSetting takes its own id.
     */
    private final String memberId;
    /**
     * Owns every subscription made here so onCleared can stop them all in one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Package-private, so code outside this package builds it through Factory. organizationId is
     * only passed to fetchProfileSettings and is not kept, and the loads below start once, when
     * the ViewModel is created.
     */
    ProfileSettingViewModel(MemberRepository memberRepository, com.dorvitro.account.MemberRepository vacationRepository,
                            SettingRepository profileSettingRepository, DepartmentRepository organizationChartRepository,
                            String memberId, String organizationId) {
        this.memberRepository = memberRepository;
        this.vacationRepository = vacationRepository;
        this.profileSettingRepository = profileSettingRepository;
        this.organizationChartRepository = organizationChartRepository;

        this.memberId = memberId;

        fetchOrganizationChart();
        refresh();
        fetchProfileSettings(organizationId);
        observeMemberEvents();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Once disposed, a CompositeDisposable also disposes anything added to it later, so a call
        // made after this point is cancelled at once.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public LiveData<Member> getMember() {
        return member;
    }

    public LiveData<ProfileSetting> getProfileSetting() {
        return profileSetting;
    }

    public LiveData<Boolean> getOrganizationChartEnabled() {
        return organizationChartEnabled;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Vacation> getVacation() {
        return vacation;
    }

    public LiveData<Integer> getErrorCode() {
        return errorCode;
    }

    /**
     * Re-fetches member and vacation; every successful write ends by calling it.
     */
    public void refresh() {
        fetchMember();
        fetchVacation();
    }

    /**
     * hide() wraps the subject so callers can observe saves but cannot push values into it.
     */
    public Observable<Boolean> observeUpdates() {
        return updates.hide();
    }

    /**
     * The repository takes a set of ids, so the single memberId is wrapped in a one-element set.
     */
    public void fetchMember() {
        Set<String> filter = new HashSet<>();
        filter.add(memberId);

        // The fetch runs on the io scheduler and results come back on the main thread, where
        // LiveData.setValue must be called.
        disposables.add(memberRepository.fetchMember(filter)
                                   .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                   .flatMap(members -> {
                                       // fall back to the cached member when the fetch returns nothing
                                       if (!members.isEmpty()) {
                                           // Only the first element the set's iterator yields is
                                           // kept.
                                           return Single.just(members.iterator().next());
                                       } else {
                                           return Single.just(memberRepository.getMember(memberId));
                                       }
                                   })
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(
                                           member -> {
                                               this.member.setValue(member);
                                               // Loading is set back to false when a member
                                               // value arrives, and by onLoadingError on failure.
                                               loading.setValue(false);
                                           },
                                           this::onLoadingError
                                   ));
    }

    /**
     * Results are moved to the main thread before being stored; errors take the plain onError
     * path, which leaves the loading flag untouched.
     */
    public void fetchProfileSettings(String organizationId) {
        disposables.add(profileSettingRepository.getProfileSettings(organizationId)
                                              .observeOn(AndroidSchedulers.mainThread())
                                              .subscribe(profileSetting::setValue, this::onError));
    }

    public void fetchOrganizationChart() {
        // doOnError logs at debug level first, then the same error reaches
        // onOrganizationChartError, so a failure is both logged and turns the flag off.
        disposables.add(organizationChartRepository.isOrganizationChartEnabled()
                                                 .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                 .doOnError(BaseLog::d)
                                                 .observeOn(AndroidSchedulers.mainThread())
                                                 .subscribe(organizationChartEnabled::setValue, this::onOrganizationChartError));
    }

    /**
     * A failed lookup is published as false, so observers of organizationChartEnabled get a value
     * rather than none, and the error is then reported as usual.
     */
    private void onOrganizationChartError(Throwable throwable) {
        organizationChartEnabled.setValue(false);
        onError(throwable);
    }

    /**
     * Private: outside callers reload the vacation through refresh, together with the member.
     */
    private void fetchVacation() {
        disposables.add(vacationRepository.getVacation(memberId)
                                    .doOnError(BaseLog::d)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::onVacationLoaded, this::onError));
    }

    private void onVacationLoaded(Vacation vacation) {
        // Stores what the static Vacation.getVacation returns for the loaded value, not the loaded
        // value itself.
        this.vacation.setValue(Vacation.getVacation(vacation));
    }

    /**
     * A DMException's code is published to errorCode for the view to react to; any other throwable
     * is only logged at warn level and reaches no observer.
     */
    private void onError(Throwable throwable) {
        if (throwable instanceof DMException) {
            errorCode.setValue(((DMException) throwable).getErrorCode());
        } else {
            BaseLog.w(throwable);
        }
    }

    /**
     * Used by the calls that may have raised loading, so the flag is cleared before the error is
     * reported.
     */
    private void onLoadingError(Throwable throwable) {
        loading.setValue(false);
        onError(throwable);
    }

    /**
     * Uses the memberId argument, not the field, so it can change any member's role; on success
     * only this screen's own member and vacation are refreshed.
     */
    public void updateVacationSetting(String memberId, String role) {
        loading.setValue(true);

        // observeOn comes before doOnComplete, so refresh runs on the main thread; the empty
        // completion callback is there so the two-argument subscribe can route errors to
        // onLoadingError.
        disposables.add(vacationRepository.updateMemberRole(memberId, role)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnComplete(this::refresh)
                                    .subscribe(() -> { }, this::onLoadingError));
    }

    /**
     * Mapper.convert turns the screen's Member into the form the vacation repository's
     * updateMember takes before it is sent.
     */
    public void updateMember(Member member) {
        loading.setValue(true);

        disposables.add(vacationRepository.updateMember(Mapper.convert(member))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnComplete(this::refresh)
                                    .subscribe(() -> { }, this::onLoadingError));
    }

    /**
     * isCurrent is not sent to the repository; it is only passed on to observeUpdates subscribers
     * once the save completes.
     */
    public void saveVacation(Vacation vacation, boolean isCurrent) {
        loading.setValue(true);

        disposables.add(vacationRepository.updateVacation(memberId, vacation)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnComplete(() -> onVacationSaved(isCurrent))
                                    .subscribe(() -> { }, this::onLoadingError));
    }

    /**
     * Emits before refreshing, so subscribers hear of the save while the member and vacation
     * fetches are still running.
     */
    private void onVacationSaved(boolean isCurrent) {
        updates.onNext(isCurrent);
        refresh();
    }

    /**
     * Pushes member changes from the repository's event stream into the LiveData without a fetch.
     * Events with a null member are dropped by the first filter, so isCurrentMember never sees
     * one; an error in the stream is logged and ends this subscription.
     */
    private void observeMemberEvents() {
        disposables.add(memberRepository.getMemberEvent()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .filter(ProfileSettingViewModel::hasMember)
                                    .filter(this::isCurrentMember)
                                    .subscribe(this::applyMemberEvent, BaseLog::w));
    }

    private static boolean hasMember(MemberEvent memberEvent) {
        return memberEvent.getMember() != null;
    }

    private boolean isCurrentMember(MemberEvent memberEvent) {
        return memberId.equals(memberEvent.getMember().getId());
    }

    /**
     * Here the vacation is taken from the event's member as is, without the Vacation.getVacation
     * step that onVacationLoaded applies.
     */
    private void applyMemberEvent(MemberEvent memberEvent) {
        member.setValue(memberEvent.getMember());
        vacation.setValue(memberEvent.getMember().getVacation());
    }

    /**
     * Lets ViewModelProvider build the ViewModel with its repositories and ids, which it keeps
     * until create is called.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final MemberRepository memberRepository;
        private final com.dorvitro.account.MemberRepository vacationRepository;
        private final SettingRepository profileSettingRepository;
        private final DepartmentRepository organizationChartRepository;

        private final String memberId;
        private final String organizationId;

        /**
         * The second parameter, named profileRepository here, is stored as vacationRepository.
         */
        public Factory(MemberRepository memberRepository, com.dorvitro.account.MemberRepository profileRepository,
                       SettingRepository profileSettingRepository, DepartmentRepository organizationChartRepository,
                       String memberId, String organizationId) {
            this.memberId = memberId;
            this.organizationId = organizationId;

            this.profileSettingRepository = profileSettingRepository;
            this.memberRepository = memberRepository;
            this.vacationRepository = profileRepository;
            this.organizationChartRepository = organizationChartRepository;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked: this always builds a ProfileSettingViewModel, so the
            // factory must only be asked for that class.
            return (T) new ProfileSettingViewModel(memberRepository, vacationRepository, profileSettingRepository,
                                                   organizationChartRepository, memberId, organizationId);
        }
    }
}
