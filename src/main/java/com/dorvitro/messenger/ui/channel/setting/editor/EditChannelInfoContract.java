/*
 * Ties together the three roles of the channel-info editor. A writer persists title and
 * description changes, a view shows errors and handles back navigation, and a presenter accepts
 * the user's input and receives the writer's success or error results.
 */
package com.dorvitro.messenger.ui.channel.setting.editor;

import com.dorvitro.messenger.ui.common.ErrorCallback;

public interface EditChannelInfoContract {

    interface ChannelInfoWriter {
        void updateTitle(String channelId, String subject);

        void updateDescription(String channelId, String description);
    }

    interface EditChannelInfoView extends ErrorCallback {
        void onBackRequested();
    }

    interface EditChannelInfoPresenter {
        void destroy();

        void submitTitle(CharSequence input);

        void submitDescription(CharSequence input);

        void onUpdateSucceeded();

        void onError(int errorCode);
    }
}
