/*
 * Immutable search result that joins a message with its sender's profile and its channel name. It
 * is built through the Lombok builder and read through getters.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.message.MessageType;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class SearchedMessage {
    private String id;
    private String memberId;
    private String channelId;
    private List<String> highlights;
    private String message;
    private long timestamp;
    private MessageType messageType;
    private String customIconUrl;

    //profile
    private String name, nickname, memberEmail;
    private String memberProfileImageUrl;

    //channel
    private String channelName;

    /**
     * True for BOT, COMMAND and WEB_HOOK messages. A null messageType gives false, since the
     * checks use == and not equals.
     */
    public boolean isBot() {
        return messageType == MessageType.BOT || messageType == MessageType.COMMAND
                || messageType == MessageType.WEB_HOOK;
    }
}
