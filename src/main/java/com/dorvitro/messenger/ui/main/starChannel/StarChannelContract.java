/*
 * Declares the interfaces that link the starred-channel screen. StarChannelFragment implements
 * ChannelView and sends requests through a ChannelInteractor it holds, and StarChannelPresenter
 * implements ChannelActions while reporting errors and refresh state back through a
 * ChannelInteractor.
 */
package com.dorvitro.messenger.ui.main.starChannel;

import androidx.lifecycle.LiveData;

import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;

import io.reactivex.Maybe;

import java.util.List;

public class StarChannelContract {
    interface ChannelActions {
        /**
         * isAdd chooses between adding and removing the favorite.
         */
        void setFavorite(String memberId, String channelId, boolean isAdd);

        void leaveChannel(String channelId);

        void requestDisplayChange(String channelId, boolean isMutable);
    }

    interface ChannelInteractor {
        void setFavorite(String memberId, String channelId);

        void updateSubject(String channelId, String subject);

        void setChannelDisplay(String channelId, ChannelType channelType, boolean isDisplayed);

        /**
         * Decides whether the channel context menu offers adding to or removing from favorites.
         */
        boolean isStarred(String channelId);

        void setRefreshing(boolean refresh);

        void leaveChannel(String channelId);

        /**
         * The view observes the returned LiveData and shows a leave dialog for each state it
         * emits.
         */
        LiveData<LeaveState> observeLeave(String channelId, String myMemberId, boolean isAdminUsage);

        Maybe<Channel> getChannel(String channelId);

        void showError(int errorCode, String message);

        void updateDisplay(String channelId, boolean isDisplayed);

        void dispose();

        void setNotificationEnabled(String channelId, boolean isEnabled);
    }

    interface ChannelView {
        void showFavoriteResult(boolean isAdded);

        void showFavorites(List<FavoriteFolder> folders);

        void addChannelItem(String channelId);

        void removeChannelItem(String channelId);

        void showError(int errorCode, String message);

        /**
         * isMutable carries the channel's current display state so the confirmed action can invert
         * it.
         */
        void confirmHideChannel(String channelId, boolean isMutable);

        void refreshList();
    }
}
