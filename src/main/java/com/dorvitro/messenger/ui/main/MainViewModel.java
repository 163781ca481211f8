/*
 * Holds main screen state. It loads the channel list into LiveData, watches the free trial info
 * and publishes its expiry as a localized long date for a conversion notice, and clears cached
 * files when the messenger service is not subscribed. Every Rx subscription goes into one
 * CompositeDisposable that onCleared clears. The trial watch starts in the constructor, while the
 * channel load and cache clearing run only when the screen calls them. Instances come from
 * MainViewModelFactory because the constructor is private.
 */
package com.dorvitro.messenger.ui.main;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.account.ServiceRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.FreeTrialInfo;
import com.dorvitro.messenger.SpeedTracker;
import com.dorvitro.messenger.analytics.Speed;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.entity.Channel;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.io.File;
import java.text.DateFormat;
import java.util.List;

public class MainViewModel extends ViewModel {

    private final MutableLiveData<List<Channel>> channelListLiveData = new MutableLiveData<>();
    /**
     * Set only with a formatted date, and only when the trial info asks for the notice and carries
     * an expiry date.
     */
    private final MutableLiveData<String> trialExpiredDateLiveData = new MutableLiveData<>();

    private final ChannelRepository channelRepository;
    private final ServiceRepository service;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private MainViewModel(ChannelRepository channelRepository, ServiceRepository service) {
        this.channelRepository = channelRepository;
        this.service = service;
        observeTrialExpiry();
    }

    public void clearCacheWhenReady(Context context, LoginRepository loginRepository) {
        disposables.add(
            service.isServiceSubscribed(DorvitroService.MESSENGER)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(isSubscribed -> onServiceStatus(context, loginRepository, isSubscribed), BaseLog::w));
    }

    private void onServiceStatus(Context context, LoginRepository loginRepository, Boolean isSubscribed) {
        clearCache(isSubscribed, context, loginRepository);
    }

    private void clearCache(boolean isSubscribed, Context context, LoginRepository loginRepository) {
        // Subscribed users keep their cache; files are deleted only when the check emits false.
        if (isSubscribed) {
            return;
        }
        // The per-session folder is named after the current session value held by the login
        // repository.
        deleteRecursively(new File(context.getCacheDir(), "/" + loginRepository.getSession().getValue()));
        deleteRecursively(new File(context.getCacheDir(), "/image_manager_disk_cache"));    // Glide 이미지 캐쉬 삭제
    }

    /**
     * Deletes every plain file beneath a directory by recursing into its subdirectories, leaving
     * the directory entries in place; a path that is not a directory is deleted directly.
     */
    private void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                File childFile = new File(dir.getAbsolutePath() + "/" + child);
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile);
                    continue;
                }
                childFile.delete();
            }
        } else {
            dir.delete();
        }
    }

    private void observeTrialExpiry() {
        // Only infos marked to show the notice and carrying an expiry date reach the formatter.
        // Results are delivered on the main thread because setValue requires it, and errors are
        // logged at debug level.
        disposables.add(service.getFreeTrialInfo()
                .filter(FreeTrialInfo::isShowConversionNotice)
                .filter(MainViewModel::hasExpiryDate)
                .map(MainViewModel::formatExpiryDate)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::postTrialExpiredDate, BaseLog::d));
    }

    private static boolean hasExpiryDate(FreeTrialInfo freeTrialInfo) {
        return freeTrialInfo.getExpiredAt() != null;
    }

    private static String formatExpiryDate(FreeTrialInfo freeTrialInfo) {
        // The LONG style follows the device's default locale rather than a fixed pattern.
        return DateFormat.getDateInstance(DateFormat.LONG).format(freeTrialInfo.getExpiredAt());
    }

    private void postTrialExpiredDate(String formattedDate) {
        BaseLog.i("trialExpiredDate : " + formattedDate);
        // setValue is valid here because observeOn has already moved delivery to the main thread.
        trialExpiredDateLiveData.setValue(formattedDate);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every pending subscription so no callback touches LiveData after the model is
        // gone.
        disposables.clear();
    }

    public void loadChannelList() {
        // Fetches on io, stops the load timer in doOnSuccess, then sets the list on the main
        // thread; an error is only logged and leaves the previous value.
        disposables.add(channelRepository.fetchChannelList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSuccess(MainViewModel::logChannelListLoaded)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(channelListLiveData::setValue, BaseLog::w)
        );
    }

    private static void logChannelListLoaded(List<Channel> channelList) {
        // The list argument is unused; only the load duration is recorded.
        SpeedTracker.stopAndMeasure(Speed.ChannelList);
    }

    public LiveData<List<Channel>> getChannelList() {
        return channelListLiveData;
    }

    public LiveData<String> getTrialExpiredDate() {
        return trialExpiredDateLiveData;
    }

    public static class MainViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final ChannelRepository channelRepository;
        private final ServiceRepository service;

        public MainViewModelFactory(ChannelRepository channelRepository, ServiceRepository service) {
            this.channelRepository = channelRepository;
            this.service = service;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds a MainViewModel from the two repositories given
            // to the factory.
            return (T) new MainViewModel(channelRepository, service);
        }
    }

    /**
     * 채널을 생성한다.
     */
    public Single<Channel> createChannel(String channelTitle, String memberId) {
        // Returns the repository's Single unchanged. Nothing here subscribes, so the caller must
        // subscribe and handle disposal.
        return channelRepository.createChannel(channelTitle, memberId);
    }

    public Single<Channel> createChannelWithMembers(String channelTitle, String creatorMemberId, List<String> memberList) {
        // Passes an empty string as the third argument along with the member list. Like
        // createChannel, it returns a Single that nothing here subscribes to.
        return channelRepository.createChannel(channelTitle, creatorMemberId, "", memberList);
    }
}
