/*
 * Pairs the invite screen with its presenter. View2 holds the result callbacks that the presenter
 * calls on the main thread, and Presenter holds the requests the activity makes and the state it
 * reads.
 */
package com.dorvitro.messenger.ui.invite;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.dorvitro.messenger.entity.Member;

import java.util.List;

interface InviteContract {
    interface View2 {

        void onInviteSuccess(int result);

        /**
         * Receives the DMException error code from a failed invite or copy.
         */
        void onInviteFailed(int error);

        void onSearchResult(List<Member> results);

        void onCopySuccess(int result, String copiedChannelId);

        void onError(Throwable throwable);
    }

    interface Presenter {

        @NonNull
        LiveData<Boolean> getSearchEnabled();

        void setChannelMemberIds(List<String> memberIds);

        List<String> getSelectedMemberIds();

        @NonNull
        LiveData<Member> getMemberUpdate();

        void inviteMembers(String channelId, List<String> memberIds);

        void copyChannel(String originChannelId, List<String> memberIds);

        void searchMembers(final String keyword);

        int getInviteLimit();

        void onDestroy();
    }
}
