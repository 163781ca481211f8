package com.dorvitro.messenger.ui.main.channelList;

import androidx.lifecycle.LiveData;

import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.setting.LeaveState;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/**
 * ChannelListView is what the fragment calls on its presenter. ChannelRefreshListener is what the
 * fragment implements and hands to that presenter. ChannelActions runs the repository calls.
 */
public class ChannelListContract {

    interface ChannelListView {

        void loadChannels();

        void connect();
        void disconnect();

        void editChannelSubject(String channelId, String subject);

        boolean isStarred(String channelId);

        void setNotificationEnabled(String channelId, boolean turnOn);

        void clearUnreadCount(Channel channel);

        /**
         * Leave is two steps: requestLeave yields a state for the confirm dialog, and leaveChannel
         * yields any resulting error.
         */
        LiveData<LeaveState> requestLeave(String channelId, String currentMemberId, boolean adminUsage);

        LiveData<Throwable> leaveChannel(String channelId);

        /**
         * hide true hides the channel, false shows it again.
         */
        void hideChannel(String channelId, boolean hide);

        void onSearchTextChanged(String searchText);

        void toggleFavorite(String channelId, String memberId);

        void onFavoriteUpdated(boolean isFavored);

        void destroy();

        Observable<Channel> getChannelEvent();

        Observable<Member> observeMemberChanges();
    }

    interface ChannelRefreshListener {

        /**
         * onChannelsFetched also clears the channel-list loading status. onChannelsRefreshed only
         * applies the list.
         */
        void onChannelsFetched(List<Channel> channelList);

        void onChannelsRefreshed(List<Channel> channelList);

        void onFavoriteToggled(boolean favoriteState);

        void onError(int errorCode);
    }

    interface ChannelActions {

        /**
         * 채널의 즐겨찾기를 설정하거나 해제한다.
         *
         * @param channelId        즐겨찾기를 설정할 채널의 id
         * @param operatorMemberId 즐겨찾을 사용자의 id
         * @param favor            즐겨찾기 설정 = true, 즐겨찾기 해제 = false
         */
        void applyFavorite(String channelId, String operatorMemberId, boolean favor);

        /**
         * 채널 나가기
         * @param channelId 채널 아이디
         */
        Completable leaveChannel(String channelId);


        /**
         * 채널 표시 여부를 업데이트한다.
         * @param channelId    업데이트할 채널 아이디
         * @param displayed    채널 표시 여부
         */
        void setChannelDisplay(String channelId, boolean displayed);

    }
}
