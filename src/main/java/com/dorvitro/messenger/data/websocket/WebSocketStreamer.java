/*
 * Listens for decoded socket messages and turns notice changes into a stream of Notice objects.
 * Every handler returns false, and only the NoticeMessage handler does any work. For a topped
 * notice it maps the message content into a full Notice. For an untopped notice it emits a bare
 * Notice that carries only the channel id and the notice id. Subscribers get a read-only view of
 * one shared subject, so they see only the notices emitted after they subscribe.
 */
package com.dorvitro.messenger.data.websocket;

import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.data.websocket.interfaces.DMSocketInterface;
import com.dorvitro.messenger.data.websocket.message.ChannelAdminMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelArchiveMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelDisplayMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteFolderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFavoriteOrderMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelFollowingMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelLogMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelManagementMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberLangMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMemberReadSeqMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.ChannelTranslateMessage;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.data.websocket.message.MemberMessage;
import com.dorvitro.messenger.data.websocket.message.MemberPreferenceMessage;
import com.dorvitro.messenger.data.websocket.message.MemberStatusMessage;
import com.dorvitro.messenger.data.websocket.message.NoticeMessage;
import com.dorvitro.messenger.data.websocket.message.StreamPushMessage;
import com.dorvitro.messenger.domain.NoticeStream;
import com.dorvitro.messenger.entity.Notice;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class WebSocketStreamer implements DMSocketInterface.MessageListener, NoticeStream {

    /**
     * Topped and untopped notices both go through this subject. A PublishSubject replays nothing,
     * so a late subscriber misses earlier notices.
     */
    private final PublishSubject<Notice> noticePublishSubject = PublishSubject.create();

    @Override
    public Observable<Notice> getNotice() {
        // hide() returns a plain Observable, so callers can neither cast it back to the subject
        // nor push their own notices into it.
        return noticePublishSubject.hide();
    }

    @Override
    public boolean onMessage(String session, MemberStatusMessage message) {
        // This message type is ignored. WebSocketCallback.processMessage discards the boolean that
        // these handlers return.
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelLogMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMemberReadSeqMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelDisplayMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelManagementMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelAdminMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, MemberMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMemberMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelPreferenceMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, MemberPreferenceMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, StreamPushMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelFavoriteOrderMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelFavoriteFolderMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelFollowingMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelTranslateMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMemberLangMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, CommandDialogMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, NoticeMessage message) {

        // An invalid message is logged with the report-to-server log type and dropped, and no
        // notice is emitted for it.
        if (!message.isValid()) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        }

        // The content is read once here and shared by both action branches below.
        NoticeMessage.Content content = message.getContent();

        switch (message.getAction()) {

            case Topped:
                // For a topped notice, Mapper builds the full notice from the channel id and the
                // notice payload.
                Notice notice = Mapper.convert(content.channelId,
                        content.notice);

                noticePublishSubject.onNext(notice);
                break;

            case Untopped:
                // For an untopped notice, only the channel id and notice id are set and the other
                // fields keep their defaults. Subscribers therefore learn which notice in which
                // channel changed, but get no notice body.
                Notice emptyNotice = new Notice();
                emptyNotice.setChannelId(content.channelId);
                emptyNotice.setNoticeId(content.noticeId);

                noticePublishSubject.onNext(emptyNotice);
                break;

            // Any other action emits nothing.
            default:
                break;
        }
        // False is returned here too, even after a notice has been emitted.
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelArchiveMessage message) {
        return false;
    }
}
