/*
 * Builds chat messages and converts them between the Message entity and the ChannelLog form. It
 * also works out display data such as sender names and avatar URLs. The create*TempMessage methods
 * make locally sent messages in SENDING state with a temporary id, and they pass the text through
 * MessageContentFactory. The reply variants first pack the new content and the quoted message into
 * the JSON envelope that the factory then parses back. The convert overloads map each way using
 * shared integer codes for type and flags. Sender lookups go through DataComponent repositories,
 * and they use the tenant-specific repository whenever a MultiTenantItem is given.
 */
package com.dorvitro.messenger.data.message;

import android.net.Uri;

import com.dorvitro.entity.Member;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.ChannelNotice;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.MessageSticker;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.Notice;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentFile;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentSticker;
import com.dorvitro.messenger.entity.message.MessageContentText;
import com.dorvitro.messenger.entity.message.MessageFlag;
import com.dorvitro.messenger.entity.message.MessageSendingStatus;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.NonNull;

/**
 * Holds only static methods and keeps no state between calls; the private constructor prevents
 * instances.
 */
public class Mapper {

    private Mapper() {
    }

    /**
     * Reads the activated member id at call time, so each temporary message is stamped with
     * whoever is active when it is built.
     */
    private static String getMyMemberId() {
        return DataComponent.getActivatedMyMemberId();
    }

    /**
     * Builds a TEXT message in SENDING state with a temporary id and the active member as sender.
     * The text becomes plain text content because MessageContentFactory only parses FORWARD and
     * REPLY text.
     */
    public static Message createNormalTempMessage(String channelId, long seq, String text, String cmdToken) {
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        MessageContent content = MessageContentFactory.create(MessageType.TEXT, text);

        Message message = new Message(MessageType.TEXT, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    /**
     * FORWARD content is parsed from the text. The text must therefore already be a JSON object
     * with a "channelTitle" string and a "log" object, or MessageContentFactory throws. The
     * original channel and message ids are stored on the message apart from the content.
     */
    public static Message createForwardTempMessage(String channelId, long seq, String text, String cmdToken, String originalChannelId, String originalMessageId) {
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        MessageContent content = MessageContentFactory.create(MessageType.FORWARD, text);

        Message message = new Message(MessageType.FORWARD, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);
        message.setOriginalChannelId(originalChannelId);
        message.setOriginalMessageId(originalMessageId);

        return message;
    }

    public static Message createCommandTempMessage(String channelId, long seq, String text, String cmdToken) {
        String id = createTempMessageId();
        MessageContent content = MessageContentFactory.create(MessageType.COMMAND, text);

        // Unlike the other temporary messages, command messages carry a null sender id instead of
        // the active member.
        Message message = new Message(MessageType.COMMAND, id, seq, content, null, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    public static Message createStickerTempMessage(String channelId, long seq, long stickerPackId, String stickerId, String cmdToken) {
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        MessageSticker messageSticker = new MessageSticker();
        messageSticker.stickerPackId = stickerPackId;
        messageSticker.stickerId = stickerId;

        // The sticker payload is the Gson JSON of MessageSticker, holding the pack id and the
        // sticker id. The factory only special-cases FORWARD and REPLY, so this JSON is held as
        // MessageContentText, not MessageContentSticker.
        MessageContent content = MessageContentFactory.create(MessageType.STICKER, new Gson().toJson(messageSticker));

        Message message = new Message(MessageType.STICKER, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    public static Message createFileTempMessage(String channelId, long seq, File file, String cmdToken){
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        // The file's absolute path becomes the text of a plain text content, and no AttachFile is
        // set here.
        MessageContent content = MessageContentFactory.create(MessageType.FILE, file.getAbsolutePath());

        Message message = new Message(MessageType.FILE, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    /**
     * Each reply variant packs its new content (text, sticker JSON or file path) and the quoted
     * message with createReplyRawText. The factory immediately parses that string back into
     * MessageContentReply, so the envelope must stay in step with createMessageContentReply.
     */
    public static Message createReplyTextTempMessage(String channelId, long seq, String text, Message originalMessage, String cmdToken){
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        String rawText = createReplyRawText(MessageType.TEXT, text, originalMessage);
        MessageContent content = MessageContentFactory.create(MessageType.REPLY, rawText);

        Message message = new Message(MessageType.REPLY, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    public static Message createReplyStickerTempMessage(String channelId, long seq, long stickerPackId, String stickerId, Message originalMessage, String cmdToken){
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        MessageSticker messageSticker = new MessageSticker();
        messageSticker.stickerPackId = stickerPackId;
        messageSticker.stickerId = stickerId;

        // The sticker is serialized before packing, and the envelope records it with the STICKER
        // type code.
        String rawText = createReplyRawText(MessageType.STICKER, new Gson().toJson(messageSticker), originalMessage);

        MessageContent content = MessageContentFactory.create(MessageType.REPLY, rawText);

        Message message = new Message(MessageType.REPLY, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    public static Message createReplyFileTempMessage(String channelId, long seq, File file, Message originalMessage, String cmdToken){
        String id = createTempMessageId();
        String senderId = getMyMemberId();
        // Only the local path travels in the envelope; the File itself is not attached to the
        // message.
        String rawText = createReplyRawText(MessageType.FILE, file.getAbsolutePath(), originalMessage);

        MessageContent content = MessageContentFactory.create(MessageType.REPLY, rawText);

        Message message = new Message(MessageType.REPLY, id, seq, content, senderId, cmdToken, MessageSendingStatus.SENDING);
        message.setChannelId(channelId);

        return message;
    }

    /**
     * Returns {"message": <string>, "log": <object>} through ReplySendingText. "message" is the
     * new part's ChannelLog (type code and text) already serialized to a JSON string. "log" is the
     * quoted message's ChannelLog, nested as an object with its id, type, file, sender and text.
     */
    private static String createReplyRawText(MessageType messageType, String text, Message message){
        ChannelLog currentLog = new ChannelLog();
        currentLog.setType(messageType.getTypeNumber());
        currentLog.setText(text);

        ChannelLog originalLog = new ChannelLog();
        originalLog.setId(message.getId());
        originalLog.setType(message.getType().getTypeNumber());
        originalLog.setFile(message.getFile());

        originalLog.setSenderId(message.getSenderId());
        // 회신일 경우
        if(message.getType() == MessageType.REPLY){
            // Quoting a reply keeps only that reply's own new part: its current type and text are
            // re-serialized as a ChannelLog JSON string, and getMessageContentForReply unwraps it
            // in its REPLY branch. The reply's own quoted message is not carried along, so the
            // nesting stays one level deep. The cast relies on every REPLY message holding a
            // MessageContentReply.
            MessageContentReply messageContentReply = (MessageContentReply)message.getContent();
            ChannelLog channelLog = new ChannelLog();
            channelLog.setType(messageContentReply.getCurrentMessageType().getTypeNumber());
            channelLog.setText(messageContentReply.getMessage());
            originalLog.setText(new Gson().toJson(channelLog));
        } else {
            // Any other quoted message contributes its text as it is, for example a sticker's
            // JSON.
            originalLog.setText(message.getText());
        }

        ReplySendingText replySendingText = new ReplySendingText(currentLog, originalLog);

        return replySendingText.toJson();
    }

    /**
     * A temporary id is "-" followed by System.nanoTime(); a nanoTime of 81234567890 gives
     * "-81234567890".
     */
    private static String createTempMessageId() {
        return "-" + System.nanoTime();
    }

    /**
     * Uses the same codes as convertMessageFlag: 1 is DELETED and 2 is EDITED. Every other value,
     * 0 and unexpected codes alike, becomes NORMAL, and unlike convertMessageFlag it reports no
     * warning.
     */
    public static MessageContentReply.Status getOriginalStatusFromFlags(int flags){
        if(flags == 1){
            return MessageContentReply.Status.DELETED;
        } else if(flags == 2){
            return MessageContentReply.Status.EDITED;
        } else {
            return MessageContentReply.Status.NORMAL;
        }
    }


    /**
     * Reverses convert(ChannelLog, Channel), turning the type back into its integer code.
     */
    public static ChannelLog convert(Message message) {
        ChannelLog log = new ChannelLog();

        log.setId(message.getId());
        log.setChannelId(message.getChannelId());
        log.setSeq(message.getSeq());
        log.setType(convertMessageType(message.getType()));
        log.setText(message.getText());
        log.setToken(message.getToken());
        log.setCmdToken(message.getCmdToken());

        log.setAttachments(message.getAttachments());
        log.setFile(message.getFile());
        // Requires a non-null sentAt, which is stored as epoch milliseconds.
        log.setSentAt(message.getSentAt().getTime());
        // Writes 2 when the message was edited and 0 otherwise, the codes that convertMessageFlag
        // reads back as EDITED and NORMAL.
        log.setFlags(message.isEdited() ? 2 : 0);
        log.setSenderId(message.getSenderId());
        log.setCustomIconUrl(message.getSenderIconUrl());
        log.setCustomName(message.getSenderName());
        // On the way back, only EPHEMERAL counts as private, so a log with a null response type
        // reads as public.
        log.setResponseType(message.isPrivateLog() ? ChannelLog.ResponseType.EPHEMERAL : ChannelLog.ResponseType.IN_CHANNEL);

        return log;
    }

    /**
     * Copies only name, nickname, department, position, tel and phone; all other Member fields
     * keep the builder defaults.
     */
    public static Member convert(com.dorvitro.messenger.entity.Member messengerEntityMember) {
        return Member.builder()
            .name(messengerEntityMember.getName())
            .nickname(messengerEntityMember.getNickname())
            .department(messengerEntityMember.getDepartment())
            .position(messengerEntityMember.getPosition())
            .tel(messengerEntityMember.getTel())
            .phone(messengerEntityMember.getPhone())
            .build();
    }

    public static List<Message> convert(List<ChannelLog> logs) {
        return convert(logs, null);
    }

    /**
     * Keeps the order of the logs and returns an empty list for empty input. The channel is passed
     * to each element only so that MAIL messages can be named.
     */
    public static List<Message> convert(List<ChannelLog> logs, Channel channel) {
        List<Message> list = new ArrayList<>();

        for (ChannelLog log : logs) {
            list.add(convert(log, channel));
        }

        return list;
    }

    public static Message convert(ChannelLog log) {
        return convert(log, null);
    }

    /**
     * Turns a log into a Message marked SENT, with content chosen by type through
     * MessageContentFactory. Malformed FORWARD or REPLY text therefore throws here.
     */
    public static Message convert(ChannelLog log, Channel channel) {
        MessageType type = convertMessageType(log.type);
        MessageContent content = MessageContentFactory.create(type, log.text);

        Message message = new Message(type, log.id, log.seq, content, log.senderId, log.token, MessageSendingStatus.SENT);
        message.setSenderIconUrl(log.getCustomIconUrl());
        message.setChannelId(log.channelId);
        message.setCmdToken(log.cmdToken);

        message.setFile(log.file);
        message.setSentAt(new Date(log.sentAt));
        message.setFlag(convertMessageFlag(log.flags));
        // The null check comes first, so a log without a response type is treated as not private.
        message.setPrivateLog(log.responseType != null && log.responseType.equals(ChannelLog.ResponseType.EPHEMERAL));
        message.setSendStatus(MessageSendingStatus.SENT);

        if (log.attachments != null) {
            // Null entries are dropped. With no scheduler the chain runs on the calling thread, so
            // the attachments are set before this method returns. If anything errors, an empty
            // list is set and the conversion still completes.
            Observable.fromIterable(log.attachments)
                    .filter(attachment -> attachment != null)
                    .toList()
                    .doOnError(throwable -> {
                        BaseLog.d("attachment error. - " + throwable.getMessage());
                    })
                    .onErrorReturnItem(Collections.emptyList())
                    .doOnSuccess(message::setAttachments).subscribe();
        } else {
            message.setAttachments(Collections.emptyList());
        }

        // A MAIL message in a channel with a non-empty mail title shows that title as its sender.
        // Otherwise it gets the log's custom name, and when that is empty getSenderName falls back
        // to repository lookups.
        if(message.getType() == MessageType.MAIL && channel != null && !StringUtils.isEmpty(channel.getMailTitle())){
            message.setSenderName(channel.getMailTitle());
        } else {
            message.setSenderName(log.getCustomName());
        }

        return message;
    }

    /**
     * The notice's log id becomes its message id, which links the notice to a message in the
     * channel.
     */
    public static Notice convert(String channelId, ChannelNotice channelNotice) {
        Notice notice = new Notice();
        notice.setChannelId(channelId);
        notice.setNoticeId(channelNotice.noticeId);
        notice.setMessageId(channelNotice.logId);
        notice.setText(channelNotice.text);

        return notice;
    }

    /**
     * Codes 0, 1 and 2 map to NORMAL, DELETED and EDITED. Any other code becomes NORMAL and is
     * reported to the server, so the message still displays.
     */
    private static MessageFlag convertMessageFlag(int flag) {
        MessageFlag messageFlag;

        switch (flag) {
            case 0:
                messageFlag = MessageFlag.NORMAL;
                break;
            case 1:
                messageFlag = MessageFlag.DELETED;
                break;
            case 2:
                messageFlag = MessageFlag.EDITED;
                break;
            default:
                messageFlag = MessageFlag.NORMAL;
                BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message flag : " + flag);
                break;
        }

        return messageFlag;
    }

    /**
     * Maps codes 0 to 10 in order from TEXT to REPLY; for example, 9 gives FORWARD. An unknown
     * code gives UNKNOWN plus a warning reported to the server instead of an exception.
     */
    public static MessageType convertMessageType(int type) {
        MessageType messageType;

        switch (type) {
            case 0:
                messageType = MessageType.TEXT;
                break;
            case 1:
                messageType = MessageType.SYSTEM;
                break;
            case 2:
                messageType = MessageType.WEB_HOOK;
                break;
            case 3:
                messageType = MessageType.BOT;
                break;
            case 4:
                messageType = MessageType.FILE;
                break;
            case 5:
                messageType = MessageType.STICKER;
                break;
            case 6:
                messageType = MessageType.COMMAND;
                break;
            case 7:
                messageType = MessageType.VOIP;
                break;
            case 8:
                messageType = MessageType.MAIL;
                break;
            case 9:
                messageType = MessageType.FORWARD;
                break;
            case 10:
                messageType = MessageType.REPLY;
                break;
            default:
                messageType = MessageType.UNKNOWN;
                BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected message type : " + type);
        }

        return messageType;
    }

    /**
     * Reverse of the table above, and it must stay aligned with it for convert round trips. A type
     * with no case here, such as UNKNOWN, only logs locally and returns the starting value 0.
     */
    public static int convertMessageType(MessageType type) {
        int messageType = 0;

        switch (type) {
            case TEXT:
                messageType = 0;
                break;
            case SYSTEM:
                messageType = 1;
                break;
            case WEB_HOOK:
                messageType = 2;
                break;
            case BOT:
                messageType = 3;
                break;
            case FILE:
                messageType = 4;
                break;
            case STICKER:
                messageType = 5;
                break;
            case COMMAND:
                messageType = 6;
                break;
            case VOIP:
                messageType = 7;
                break;
            case MAIL:
                messageType = 8;
                break;
            case FORWARD:
                messageType = 9;
                break;
            case REPLY:
                messageType = 10;
                break;
            default:
                BaseLog.w("Unexpected message type : " + type);
        }

        return messageType;
    }

    public static String getSenderName(Message message) {
        return getSenderName(message, null);
    }

    /**
     * Tries each source in turn: first the explicit sender name. For COMMAND messages it then uses
     * the integration app's name, or the literal "Command" when the app cannot be loaded.
     * Otherwise it uses the member name, which is "" for an unknown sender.
     */
    public static String getSenderName(Message message, MultiTenantItem multiTenantItem) {
        if(StringUtils.hasText(message.getSenderName())){
            return message.getSenderName();
        }

        if (message.getType() == MessageType.COMMAND) {
            IntegrationApp integrationApp = getIntegrationApp(multiTenantItem, message.getSenderId());
            return integrationApp != null ? integrationApp.getName() : "Command";
        }

        return getMemberName(message.getSenderId(), multiTenantItem);
    }

    public static String getMemberName(String senderId) {
        return getMemberName(senderId, null);
    }

    /**
     * Uses the default repository, or the tenant's repository when multiTenantItem is given. An
     * unknown sender gives "" rather than null.
     */
    public static String getMemberName(String senderId, MultiTenantItem multiTenantItem) {

        com.dorvitro.messenger.entity.Member member = (multiTenantItem == null ? DataComponent.getMessengerMemberRepository() : DataComponent.getMessengerMemberRepository(multiTenantItem)).getMember(senderId);

        if (member == null){
            return "";
        }

        return member.getName();
    }

    /**
     * Always uses the default repository with no tenant choice, and returns "" when the member is
     * not found.
     */
    public static String getSenderNickName(String senderId) {
        com.dorvitro.messenger.entity.Member member = DataComponent.getMessengerMemberRepository().getMember(senderId);

        if (member == null) {
            return "";
        } else {
            return member.getNickname();
        }
    }

    public static String getSenderProfileUrl(Message message){
        return getSenderProfileUrl(message, null);
    }

    /**
     * Tries the message's own icon URL first. For bot messages it next tries the integration app
     * icon, which is null when the app has no icon id or an id of "0", and "" when the app cannot
     * be loaded. Otherwise it builds a member URL from the profile image or from a Gravatar URL of
     * the email address. It returns "" when the member is missing or no URI results.
     */
    public static String getSenderProfileUrl(Message message, MultiTenantItem multiTenantItem) {
        String messageSenderIconUrl = message.getSenderIconUrl();
        if(StringUtils.hasText(messageSenderIconUrl)){
            return messageSenderIconUrl;
        }

        if(message.isBotMessage()){

            IntegrationApp integrationApp = getIntegrationApp(multiTenantItem, message.getSenderId());

            if(integrationApp != null){
                return multiTenantItem != null ? getIntegrationAppCustomIconUrl(integrationApp, multiTenantItem.getDomain()) : getIntegrationAppCustomIconUrl(integrationApp);
            } else {
                return "";
            }
        }

        com.dorvitro.messenger.entity.Member member = (multiTenantItem == null ? DataComponent.getMessengerMemberRepository() : DataComponent.getMessengerMemberRepository(multiTenantItem)).getMember(message.getSenderId());
        if (member == null) {
            return "";
        }

        Uri uri;
        if (StringUtils.isNullOrEmpty(member.getProfileImage())) {
            uri = GravatarUrl.gravatarUri(member.getEmailAddress());
        } else {
            uri = Uri.parse("https://" + (multiTenantItem == null ? DataComponent.getTenantDomain() : multiTenantItem.getDomain()) + member.getProfileImage());
        }

        return uri != null ? uri.toString() : "";
    }

    /**
     * blockingGet waits on the calling thread for the result. Any exception becomes null, so the
     * callers fall back to "Command" or "".
     */
    private static IntegrationApp getIntegrationApp(MultiTenantItem multiTenantItem, String senderId) {
        CommandDataSource commandRepository = multiTenantItem == null ? DataComponent.getCommandRepository() : DataComponent.getCommandRepository(multiTenantItem);
        try {
            return commandRepository.getIntegrationApp(senderId).blockingGet();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For an app id of 12 and an icon attach id of 345, the path ends in
     * "/messenger/v1/api/apps/12/icon/345". A null app, an empty icon id or an icon id of "0"
     * gives null.
     */
    private static String getIntegrationAppCustomIconUrl(IntegrationApp app, String domain) {
        return app != null && StringUtils.hasText(app.getIconAttachId()) && !app.getIconAttachId().equals("0") ?
            "https://" + domain + "/messenger/v1/api/apps/" + app.getId() + "/icon/" + app.getIconAttachId() : null;
    }

    private static String getIntegrationAppCustomIconUrl(IntegrationApp app) {
        // Without a tenant item, the domain comes from the active login.
        String tenantDomain = DataComponent.getActiveLoginInfo().tenantDomain;
        return getIntegrationAppCustomIconUrl(app, tenantDomain);
    }

    /**
     * Unwraps a forward or reply into a standalone message of the inner content's type, keeping
     * the outer id and channel id. Any other content returns the same instance unchanged.
     */
    public static Message extractMessageContent(Message message){

        MessageContent messageContent = message.getContent();

        if(messageContent instanceof MessageContentForward){
            return extractForwardMessage(message, (MessageContentForward)messageContent, message.getId(), message.getChannelId());
        } else if(messageContent instanceof MessageContentReply){
            return extractReplyMessage(message, (MessageContentReply)messageContent, message.getId(), message.getChannelId());
        } else {
            return message;
        }
    }

    private static Message extractForwardMessage(Message message, MessageContentForward forwardContent, String id, String channelId){
        MessageType messageType = forwardContent.getForwardedMessageType();

        // A forwarded reply is retyped from the class of its inner content: sticker, file or text.
        // Any other class leaves the type as REPLY.
        if(messageType == MessageType.REPLY){
            if(forwardContent.getForwardedMessageContent() instanceof MessageContentSticker){
                messageType = MessageType.STICKER;
            } else if(forwardContent.getForwardedMessageContent() instanceof MessageContentFile){
                messageType = MessageType.FILE;
            } else if(forwardContent.getForwardedMessageContent() instanceof MessageContentText){
                messageType = MessageType.TEXT;
            }
        }

        Message extractedMessage = new Message(messageType, forwardContent.getForwardedMessageContent());
        if(messageType == MessageType.FILE){
            // The forwarded file content is paired with the outer message's AttachFile.
            AttachFile attachFile = message.getFile();
            extractedMessage.setFile(attachFile);
        }

        extractedMessage.setId(id);
        extractedMessage.setChannelId(channelId);
        extractedMessage.setSenderId(forwardContent.getForwardedMessageSenderId());

        return extractedMessage;
    }

    private static Message extractReplyMessage(Message message, @NonNull MessageContentReply messageContentReply, String id, String channelId){
        // Starts as text content for the reply's new part and is rebuilt for stickers and files.
        // For a file, both the content and the message take the outer message's AttachFile. The
        // sender becomes the quoted message's sender id.
        Message extractedMessage = new Message(messageContentReply.getCurrentMessageType(), new MessageContentText(messageContentReply.getMessage()));
        if(MessageType.STICKER.equals(messageContentReply.getCurrentMessageType())){
            extractedMessage = new Message(messageContentReply.getCurrentMessageType(), new MessageContentSticker(messageContentReply.getMessage()));
        } else if(MessageType.FILE.equals(messageContentReply.getCurrentMessageType())){
            extractedMessage = new Message(messageContentReply.getCurrentMessageType(), new MessageContentFile(messageContentReply.getMessage(), message.getFile()));
            AttachFile attachFile = message.getFile();
            extractedMessage.setFile(attachFile);
        }

        extractedMessage.setId(id);
        extractedMessage.setChannelId(channelId);
        extractedMessage.setSenderId(messageContentReply.getOriginalMessageSenderId());

        return extractedMessage;
    }

    /**
     * Gives the serialized shape of the reply envelope; the SerializedName annotations produce the
     * "message" and "log" keys.
     */
    private static class ReplySendingText {

        /**
         * Gson leaves static fields out of its output by default, so this instance never shows up
         * in the JSON.
         */
        private static Gson gson = new Gson();

        @SerializedName("message")
        private final String currentLog;

        @SerializedName("log")
        private final ChannelLog originalLog;

        ReplySendingText(ChannelLog currentLog, ChannelLog originalLog) {
            // Serializing eagerly makes "message" a JSON string inside the outer JSON, which is
            // why createMessageContentReply parses it twice.
            this.currentLog = gson.toJson(currentLog);
            this.originalLog = originalLog;
        }

        String toJson() {
            return gson.toJson(this);
        }
    }
}
