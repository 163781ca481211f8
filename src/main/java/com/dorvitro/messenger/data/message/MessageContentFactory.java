/*
 * Turns a message's raw text into a typed MessageContent. FORWARD and REPLY text is parsed as
 * JSON, and every other type, including STICKER and FILE at this entry point, becomes plain text
 * content. Forward and reply payloads embed ChannelLog JSON that may itself be a forward or reply.
 * getMessageContentForForward, getMessageContentForReply and createMessageContentForward therefore
 * call each other until a file, sticker or text leaf is reached. One static Gson instance is
 * shared by all the parsing.
 */
package com.dorvitro.messenger.data.message;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentFile;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentSticker;
import com.dorvitro.messenger.entity.message.MessageContentText;
import com.dorvitro.messenger.entity.message.MessageType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

class MessageContentFactory {

    private static final Gson gson = new Gson();

    public static MessageContent create(MessageType type, String text) {

        // A null type falls through to text content, because equals is called on the enum
        // constant.
        if(MessageType.FORWARD.equals(type)){
            return createMessageContentForward(text);
        } else if(MessageType.REPLY.equals(type)){
            return createMessageContentReply(text);
        } else {
            return createMessageContentText(text);
        }
    }

    /**
     * Expects {"channelTitle": string, "log": object}. A missing key makes get return null, and
     * the chained call then throws. The full original text is kept in the result along with the
     * forwarded log's attachments.
     */
    private static MessageContentForward createMessageContentForward(String text){
        JsonObject jsonObject = gson.fromJson(text, JsonObject.class);

        String channelName = jsonObject.get("channelTitle").getAsString();
        ChannelLog channelLog = gson.fromJson(jsonObject.get("log").getAsJsonObject(), ChannelLog.class);

        //포워드된 메시지내용을 담는다.
        String senderId = channelLog.getSenderId();
        MessageType messageType = MessageType.find(channelLog.getType());
        MessageContent forwardMessageContent = getMessageContentForForward(channelLog);

        return new MessageContentForward(text, channelName, senderId, messageType, forwardMessageContent, channelLog.getAttachments());
    }

    private static MessageContent getMessageContentForForward(ChannelLog channelLog){

        // The forwarded log's own type chooses the inner content, and file content uses the log's
        // file.
        MessageType messageType = MessageType.find(channelLog.getType());
        if(messageType == MessageType.FILE){
            return createMessageContentFile(channelLog.getText(), channelLog.getFile());
        } else if(messageType == MessageType.STICKER){
            return createMessageContentSticker(channelLog.getText());
        } else if(messageType == MessageType.REPLY){
            // A reply's text is itself a serialized ChannelLog. Gson yields null for null or empty
            // text; that case is rebuilt below when the forward carries a file, else kept as text.
            ChannelLog replyChannelLog = gson.fromJson(channelLog.getText(), ChannelLog.class);
            if(channelLog.getFile() != null){

                //reply단에 로그가 없으면 forward단의 파일 제목으로 파일 로그를 만들고,
                //forward단의 파일 정보를 reply content내부 파일 정보에 사용한다.
                if(replyChannelLog == null){
                    replyChannelLog = new ChannelLog();
                    replyChannelLog.setText(channelLog.getFile().getTitle());
                    // 4 is the FILE code in Mapper's type table, so the rebuilt log becomes file
                    // content.
                    replyChannelLog.setType(4);
                }

                replyChannelLog.setFile(channelLog.getFile());
            }

            if(replyChannelLog == null){
                return createMessageContentText(channelLog.getText());
            }

            return getMessageContentForReply(replyChannelLog);
        } else {
            return createMessageContentText(channelLog.getText());
        }
    }

    /**
     * Parses the envelope from Mapper.createReplyRawText. "message" is a string holding the new
     * part's ChannelLog JSON, so it is parsed a second time, while "log" is the quoted log as an
     * object. The result carries the new text and type, plus the quoted sender, id, flag status,
     * type and content.
     */
    private static MessageContentReply createMessageContentReply(String text){

        JsonObject topLevelJson = gson.fromJson(text, JsonObject.class);

        String rawMessage = topLevelJson.get("message").getAsString();
        JsonObject replyContentJson = gson.fromJson(rawMessage, JsonObject.class);
        JsonObject replyOriginalLogJson = topLevelJson.get("log").getAsJsonObject();

        ChannelLog channelLog = gson.fromJson(replyContentJson, ChannelLog.class);
        MessageType originalMessageType = MessageType.find(channelLog.getType());
        String message = channelLog.getText();

        // 원본 로그
        ChannelLog replyChannelLog = gson.fromJson(replyOriginalLogJson, ChannelLog.class);
        String senderId = replyChannelLog.getSenderId();
        String messageId = replyChannelLog.getId();
        MessageContentReply.Status status = Mapper.getOriginalStatusFromFlags(replyChannelLog.getFlags());
        MessageType messageType = MessageType.find(replyChannelLog.getType());
        MessageContent originalLogMessageContent = getMessageContentForReply(replyChannelLog);

        return new MessageContentReply(text, message, originalMessageType, senderId, messageId, status, messageType, originalLogMessageContent);
    }

    /**
     * Each REPLY level's text is parsed as a ChannelLog and the method recurses until it reaches a
     * non-reply. For example, a REPLY log whose text is {"type":4,"text":"a.pdf"} without a file
     * becomes file content that uses this level's file.
     */
    private static MessageContent getMessageContentForReply(ChannelLog channelLog){
        MessageType messageType = MessageType.find(channelLog.getType());
        if(messageType == MessageType.FILE){
            return createMessageContentFile(channelLog.getText(), channelLog.getFile());
        } else if(messageType == MessageType.STICKER){
            return createMessageContentSticker(channelLog.getText());
        } else if(messageType == MessageType.FORWARD){
            return createMessageContentForward(channelLog.getText());
        } else if(messageType == MessageType.REPLY) {
            ChannelLog replyChannelLog = gson.fromJson(channelLog.getText(), ChannelLog.class);
            // 파일 타입인데 파일 정보가 없으면 상위 로그의 파일 정보를 사용
            if (replyChannelLog.getType() == 4 && replyChannelLog.getFile() == null) {
                replyChannelLog.setFile(channelLog.getFile());
            }

            return getMessageContentForReply(replyChannelLog);
        } else {
            return createMessageContentText(channelLog.getText());
        }
    }

    private static MessageContentFile createMessageContentFile(String text, AttachFile attachFile){
        return new MessageContentFile(text, attachFile);
    }

    private static MessageContentText createMessageContentText(String text){
        return new MessageContentText(text);
    }

    private static MessageContentSticker createMessageContentSticker(String text){
        return new MessageContentSticker(text);
    }
}
