/*
 * Callback contract that hands user actions on chat message items back to the owner: taps on
 * replies, messages, attachments, attach files and command actions, long presses on attachments,
 * and typed events.
 */
package com.dorvitro.messenger.ui.channel.adapter;

import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContentReply;

public interface OnMessageEventListener {

    /**
     * Kinds of event passed to onMessageEvent with the message concerned.
     */
    enum EventType {Profile,DataFile,RepliedFile,Image,Voip,RetrySend,CancelSend}

    void onReplyClicked(MessageContentReply reply);

    void onMessageClicked(Message message);

    void onMessageEvent(EventType type, Message message);

    void onAttachmentClicked(Attachment attachment);

    void onAttachmentLongClicked(Attachment attachment);

    void onAttachFileClicked(AttachFile attachFile);

    void onCommandActionClicked(Message message, Attachment attachment, CommandAction commandAction);
}
