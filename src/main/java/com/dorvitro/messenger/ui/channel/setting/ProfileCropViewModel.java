/*
 * Writes a cropped bitmap to a JPEG file, uploads it as a channel or member profile image, and
 * reports the outcome as one integer in LiveData. saveBitmap chains the file write and the upload
 * on an io thread and posts the result on the main thread: 0 on success, otherwise the code from
 * toErrorCode. A channel id takes precedence over a member id; with neither, nothing is uploaded
 * and success is still posted. The constructor is private, so instances come only from Factory.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.error.HttpException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.SettingRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileCropViewModel extends ViewModel {
    private final MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();
    private final String channelId;
    private final String memberId;
    private final ChannelRepository channelRepository;
    private final SettingRepository memberRepository;

    private ProfileCropViewModel(String channelId, String memberId, ChannelRepository channelRepository, SettingRepository memberRepository) {
        this.channelId = channelId;
        this.memberId = memberId;
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;
    }

    public LiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * subscribeOn makes Single.create run on the io scheduler, so the JPEG compression and file
     * write happen off the main thread. A failure in either step skips onSaveSuccess and goes to
     * onSaveError.
     */
    public void saveBitmap(Bitmap bitmap, final String targetPath) {
        saveBitmapToFile(bitmap, targetPath)
                .flatMapCompletable(this::uploadFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaveSuccess, this::onSaveError);
    }

    private CompletableSource uploadFile(File file) {
        // doOnError only logs; the error still continues down the chain to onSaveError.
        return uploadProfileImage(file)
                .doOnError(BaseLog::w);
    }

    private void onSaveSuccess() {
        // 0 is the success code the fragment checks for in onResultCode.
        resultLiveData.setValue(0);
    }

    private void onSaveError(Throwable error) {
        resultLiveData.setValue(toErrorCode(error));
    }

    private Single<File> saveBitmapToFile(Bitmap bitmap, String targetPath) {
        return Single.create(emitter -> writeBitmapToFile(targetPath, bitmap, emitter));
    }

    /**
     * Any exception from opening the file or compressing becomes an error on the emitter. Since
     * that error is neither DMException nor HttpException, it ends up as code -1.
     */
    private static void writeBitmapToFile(String targetPath, Bitmap bitmap, SingleEmitter<File> emitter) {
        File file = new File(targetPath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            emitter.onSuccess(file);
        } catch (Exception error) {
            emitter.onError(error);
        }
    }

    private Completable uploadProfileImage(final File cropFile) {
        // The channel is checked first, so if both ids were set only the channel image would be
        // uploaded.
        if (null != channelId) {
            return channelRepository.uploadProfileImage(channelId, cropFile);
        }
        if (null != memberId) {
            return memberRepository.uploadProfileImage(memberId, cropFile);
        }
        // With neither id, the chain completes at once and the observer receives 0 even though
        // nothing was sent.
        return Completable.complete();
    }

    /**
     * For example, an HttpException with status 403 yields 403, a DMException yields its own code,
     * and an IOException yields -1.
     */
    private int toErrorCode(final Throwable error) {
        if (error instanceof DMException) {
            return ((DMException) error).getErrorCode();
        } else if (error instanceof HttpException) {
            return ((HttpException) error).code();
        }
        return -1;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final String channelId;
        private final String memberId;
        private final ChannelRepository channelRepository;
        private final SettingRepository memberRepository;

        public Factory(String channelId, String memberId, ChannelRepository channelRepository, SettingRepository memberRepository) {
            this.channelId = channelId;
            this.memberId = memberId;
            this.channelRepository = channelRepository;
            this.memberRepository = memberRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; a ProfileCropViewModel is always returned through an
            // unchecked cast to T.
            return (T) new ProfileCropViewModel(channelId, memberId, channelRepository, memberRepository);
        }
    }
}
