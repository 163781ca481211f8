/*
 * Mirrors three kinds of socket push messages into the SettingPreference of the session they
 * arrived on. Stream push updates set stream enablement, channel preference lists set the VoIP
 * flag, and member preference updates are applied in bulk. Each handled message is first checked
 * with isValid; an invalid one is logged with a report-to-server tag and rejected with false. All
 * other message types return false without touching any state, so true comes back only from those
 * three handlers after a valid message has been processed.
 */
package com.dorvitro.messenger.data.websocket;

import com.dorvitro.messenger.data.Preference;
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
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import java.util.Iterator;

public class SettingPreferenceListener implements DMSocketInterface.MessageListener {

    @Override
    public boolean onMessage(String session, StreamPushMessage message) {

        if (message.isValid() == false) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        }

        // Only the Update action is applied; any other action falls out of the switch and returns
        // false, leaving the stream setting unchanged.
        switch(message.getAction()) {
            case Update :
                getSettingPreference(session)
                        .setStreamEnable(message.getContent().useStreamChannel);
                return true;
        }

        return false;
    }

    @Override
    public boolean onMessage(final String session, ChannelPreferenceMessage message) {

        if (message.isValid() == false) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        }

        // Every preference in the list is scanned and each VoIP entry overwrites the flag, so when
        // several entries carry one the last entry wins.
        Iterator<Preference> iterator = message.getContent().getPreferences().iterator();
        while (iterator.hasNext()) {
            Preference preference = iterator.next();

            // WebSocket(onMessage)을 통해 Preference가 변경되면 VoIP 설정을 동기화한다.
            if (preference.getVoipPreference() != null) {
                String use = preference.getVoipPreference().getUse();
                // Only a case-insensitive "true" enables VoIP; null or any other text disables it,
                // e.g. "TRUE" gives true while "1" or "yes" give false.
                getSettingPreference(session).setVoip(use != null && use.equalsIgnoreCase("true"));
            }
        }


        // Any valid message returns true, even when no entry carried a VoIP preference and nothing
        // was written.
        return true;
    }

    @Override
    public boolean onMessage(final String session, MemberPreferenceMessage message) {
        if (message.isValid() == false) {
            BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message : " + message);
            return false;
        }

        // Only Update is applied; other actions return false.
        switch(message.getAction()) {
            case Update:
                // The whole content list goes to applyPreferences in one call, so how individual
                // entries are merged is decided there.
                getSettingPreference(session)
                    .applyPreferences(message.getContents());
                return true;
        }

        return false;
    }

    /**
     * This and every following overload ignore their message type and return false, so this
     * listener never claims them.
     */
    @Override
    public boolean onMessage(String session, ChannelMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelAdminMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelArchiveMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelDisplayMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelLogMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelManagementMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMemberMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMemberLangMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelFollowingMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelMemberReadSeqMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, MemberMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, MemberStatusMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, NoticeMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, CommandDialogMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelFavoriteFolderMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelTranslateMessage message) {
        return false;
    }

    @Override
    public boolean onMessage(String session, ChannelFavoriteOrderMessage message) {
        return false;
    }

    /**
     * Looks the store up by session on every call instead of caching it, so each message writes to
     * the store of its own session.
     */
    private SettingPreference getSettingPreference(String session) {
        return PreferenceProvider.getSettingPreference(session);
    }
}
