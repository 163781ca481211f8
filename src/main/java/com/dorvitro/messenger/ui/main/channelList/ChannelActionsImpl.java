/*
 * Carries out favorite, leave and display changes on a channel through ChannelRepository, checking
 * network connectivity and non-empty ids first. Favorite changes are subscribed here and observed
 * on the Android main thread. On success they report the new state to the list view; failures are
 * only logged. Leaving returns the repository's Completable without subscribing, so the caller
 * decides when it runs. Display changes run at once, with errors logged and then swallowed.
 */
package com.dorvitro.messenger.ui.main.channelList;

import com.dorvitro.error.NetworkException;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChannelActionsImpl implements ChannelListContract.ChannelActions {

    private final ChannelListContract.ChannelListView channelListView;
    private final ChannelRepository channelRepository;

    public ChannelActionsImpl(ChannelListContract.ChannelListView channelListView, ChannelRepository channelRepository) {
        this.channelListView = channelListView;
        this.channelRepository = channelRepository;
    }

    @Override
    public void applyFavorite(String channelId, String operatorMemberId, boolean favor) {
        // When offline the request is dropped silently and the view gets no callback.
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        if (favor) {
            addFavorite(channelId, operatorMemberId);
        } else {
            removeFavorite(channelId, operatorMemberId);
        }
    }

    @Override
    public Completable leaveChannel(String targetChannelChannelId) {
        // Unlike the other actions, being offline is reported to the caller as a NetworkException
        // error rather than ignored.
        if (!NetworkUtil2.isNetworkConnected()) {
            return Completable.error(
                    new NetworkException("Network can not use.")
            );
        }

        return leaveChannelRequest(targetChannelChannelId);
    }

    @Override
    public void setChannelDisplay(String channelId, boolean displayed) {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }
        setDisplayChannel(channelId, displayed);
    }

    private void addFavorite(String channelId, String favoriteMemberId) {
        // Both ids must be non-empty; an empty one ends the call with no repository request and no
        // view callback.
        if (StringUtils.isEmpty(channelId)
                || StringUtils.isEmpty(favoriteMemberId)) {
            return;
        }

        // Results arrive on the main thread, where success tells the view the channel is now a
        // favorite.
        channelRepository.addFavorite(channelId, favoriteMemberId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAddFavoriteDone, ChannelActionsImpl::logAddFavoriteError);
    }

    private void onAddFavoriteDone() {
        notifyFavoriteChanged(true);
    }

    private static void logAddFavoriteError(Throwable error) {
        BaseLog.w("exception in addFavorite", error);
    }

    private void removeFavorite(String channelId, String favoriteMemberId) {
        if (StringUtils.isEmpty(channelId)
                || StringUtils.isEmpty(favoriteMemberId)) {
            return;
        }

        channelRepository.removeFavorite(channelId, favoriteMemberId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRemoveFavoriteDone, ChannelActionsImpl::logRemoveFavoriteError);
    }

    private void onRemoveFavoriteDone() {
        notifyFavoriteChanged(false);
    }

    private static void logRemoveFavoriteError(Throwable error) {
        BaseLog.w("exception in removeFavorite", error);
    }

    private Completable leaveChannelRequest(String targetChannelId) {
        // An empty id yields an error Completable carrying a DMException with code -1, and the
        // repository is never called.
        if (StringUtils.isEmpty(targetChannelId)) {
            return Completable.error(
                    new DMException(-1, "ChannelId is empty.")
            );
        }

        return channelRepository.leave(targetChannelId);
    }

    private void setDisplayChannel(String channelId, boolean displayed) {
        if (StringUtils.isEmpty(channelId)) {
            return;
        }

        // After logging, onErrorComplete turns a failure into normal completion, so the bare
        // subscribe() never receives an error it has no handler for.
        channelRepository.setDisplay(
                channelId,
                displayed
        ).observeOn(AndroidSchedulers.mainThread())
                .doOnError((Consumer<Throwable>) ChannelActionsImpl::logSetDisplayError)
                .onErrorComplete()
                .subscribe();
    }

    private static void logSetDisplayError(Throwable error) {
        BaseLog.w("exception in setDisplay", error);
    }

    private void notifyFavoriteChanged(boolean isFavored) {
        // With a null view the favorite result is dropped.
        if (channelListView != null) {
            channelListView.onFavoriteUpdated(isFavored);
        }
    }
}
