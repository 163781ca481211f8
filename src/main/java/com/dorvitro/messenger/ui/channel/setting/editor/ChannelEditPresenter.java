/*
 * Sends an edited channel title or description, converted to emoji shortcodes, to a
 * ChannelInfoWriterImpl built around this presenter, which reports back through onUpdateSucceeded
 * or onError. Both callbacks post their work to the main looper and check the destroyed flag
 * before and after posting, so a view torn down in the meantime is not touched. On success, the
 * field submitted last decides which analytics event is logged before the view is asked to go
 * back.
 */
package com.dorvitro.messenger.ui.channel.setting.editor;

import android.os.Handler;
import android.os.Looper;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.analytics.EventChat;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.util.common.EmojiUtil;

public class ChannelEditPresenter implements EditChannelInfoContract.EditChannelInfoPresenter {
    private final EditChannelInfoContract.EditChannelInfoView view;
    private final String channelId;

    private final EditChannelInfoContract.ChannelInfoWriter updater;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by destroy and never cleared; once it is true, no pending callback reaches the view.
     */
    private boolean destroyed;
    private boolean subjectEdited = false;

    ChannelEditPresenter(EditChannelInfoContract.EditChannelInfoView view, String channelId, ChannelRepository channelInfoRepository) {
        this.view = view;
        this.updater = new ChannelInfoWriterImpl(this, channelInfoRepository);
        this.channelId = channelId;
    }

    @Override
    public void submitTitle(CharSequence title){
        // Read on success to log the subject event; submitDescription clears it so the description
        // event is logged instead.
        subjectEdited = true;
        updater.updateTitle(channelId, EmojiUtil.toShortcodes(title));
    }

    @Override
    public void submitDescription(CharSequence description) {
        subjectEdited = false;
        updater.updateDescription(channelId, EmojiUtil.toShortcodes(description));
    }


    @Override
    public void onUpdateSucceeded() {
        if(destroyed) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(destroyed) return;
                if(subjectEdited) {
                    AnalyticsHolder.logEvent(EventChat.ChatEditChannelSubject);
                } else {
                    AnalyticsHolder.logEvent(EventChat.ChatEditChannelDescription);
                }

                view.onBackRequested();
            }
        });
    }

    @Override
    public void destroy() {
        this.destroyed = true;
    }

    @Override
    public void onError(int errorCode) {
        if(destroyed) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(destroyed) return;
                view.onError(errorCode);
            }
        });
    }
}
