/*
 * Carries out favorite, leave and display changes through the channel repository and reports back
 * to a ChannelInteractor. Each request checks its ids, runs the repository call, moves to the main
 * thread for the result and sends failures to handleError, which turns the exception into an error
 * code for interactor.showError. Favorite changes report success through setRefreshing, and a
 * successful leave also deletes the channel's stored messages.
 */
package com.dorvitro.messenger.ui.main.starChannel;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.error.HttpException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class StarChannelPresenter implements StarChannelContract.ChannelActions {

    private final ChannelRepository channelRepository;
    private final MessageRepository messageRepository;
    private final StarChannelContract.ChannelInteractor interactor;

    public StarChannelPresenter(@NonNull StarChannelContract.ChannelInteractor interactor,
                                ChannelRepository channelRepository, MessageRepository messageRepository) {
        this.interactor = interactor;
        this.channelRepository = channelRepository;
        this.messageRepository = messageRepository;
    }

    @Override
    public void setFavorite(String memberId, String channelId, boolean isAdd) {
        // Offline requests are dropped without showing any error.
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        if (isAdd) {
            addFavorite(memberId, channelId);
        } else {
            removeFavorite(memberId, channelId);
        }
    }

    @Override
    public void leaveChannel(String channelId) {
        performLeave(channelId);
    }

    @Override
    public void requestDisplayChange(String channelId, boolean isMutable) {
        // The flag is passed on unchanged as the new displayed state.
        updateDisplay(channelId, isMutable);
    }

    @SuppressLint("CheckResult")
    private void addFavorite(String memberId, String channelId) {
        // Empty ids end the call before any repository work.
        if (StringUtils.isEmpty(memberId) || StringUtils.isEmpty(channelId)) {
            return;
        }

        channelRepository.addFavorite(memberId, channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onFavoriteAdded(),
                        throwable -> handleError(throwable));
    }

    private void onFavoriteAdded() {
        notifyFavoriteChanged(true);
    }

    @SuppressLint("CheckResult")
    private void removeFavorite(String memberId, String channelId) {
        if (StringUtils.isEmpty(memberId) || StringUtils.isEmpty(channelId)) {
            return;
        }

        channelRepository.removeFavorite(memberId, channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onFavoriteRemoved(), throwable -> handleError(throwable));
    }

    private void onFavoriteRemoved() {
        notifyFavoriteChanged(false);
    }

    @SuppressLint("CheckResult")
    private void performLeave(String channelId) {
        if (StringUtils.isEmpty(channelId)) {
            return;
        }

        // doOnComplete sits before onErrorComplete, so messages are cleared only when the leave
        // succeeds; an error is reported by doOnError and then turned into completion, so the bare
        // subscribe() never receives it.
        channelRepository.leave(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> clearChannelMessages(channelId))
                .doOnError(throwable -> handleError(throwable))
                .onErrorComplete()
                .subscribe();
    }

    private void clearChannelMessages(String channelId) {
        messageRepository.removeChannelMessages(channelId);
    }

    private void updateDisplay(String channelId, boolean isDisplayed) {
        if (StringUtils.isEmpty(channelId)) {
            return;
        }

        // Same chain as performLeave: a failure is reported, then turned into completion.
        channelRepository.setDisplay(channelId, isDisplayed)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> handleError(throwable))
                .onErrorComplete()
                .subscribe();
    }

    private void handleError(Throwable throwable) {
        // Anything not matched below keeps -1. For example a ConnectException gives -7, a
        // SocketTimeoutException or HttpException gives -5, and a DMException passes on its own
        // code.
        int errorCode = -1;
        if (throwable instanceof ConnectException) {
            errorCode = -7;
        } else if (throwable instanceof DMException) {
            DMException exception = (DMException) throwable;
            errorCode = exception.getErrorCode();
        } else if (throwable instanceof SocketTimeoutException ||
                throwable instanceof UnknownHostException ||
                throwable instanceof SSLHandshakeException ||
                throwable instanceof HttpException) {
            errorCode = -5;
        }
        interactor.showError(errorCode, null);
    }

    private void notifyFavoriteChanged(boolean isAdded) {
        // isAdded is true after an add and false after a removal.
        if (interactor != null) {
            interactor.setRefreshing(isAdded);
        }
    }

}
