/*
 * Captures the parts of a message and its channel that an in-app notification shows, and moves
 * them between Android components through a Parcel. The Message constructor reads sender, content,
 * type and file mime type from the message, and the channel title and flags from the channel.
 * writeToParcel and the Parcel constructor then mirror each other field by field. Content and
 * tenant item travel as JSON strings made by the message Gson rather than being parceled directly,
 * so both sides must use that same Gson.
 */
package com.dorvitro.messenger.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentText;
import com.dorvitro.messenger.entity.message.MessageType;
import com.google.gson.Gson;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class InAppNotification implements Parcelable {

    private String senderName;
    private String senderProfilerUrl;
    private String channelId;
    private CharSequence channelTitle ;
    private MessageContent content;
    private String mimeType;
    private MessageType messageType;
    private boolean isDirectChannel;
    private boolean isNotiEnabled;
    private MultiTenantItem tenantItem;

    public InAppNotification(Message message, Channel channel, MultiTenantItem tenantItem) {
        this.content = message.getContent();
        this.channelId = message.getChannelId();
        this.messageType = message.getType();
        // Messages without a file leave mimeType null.
        if (message.getFile() != null) this.mimeType = message.getFile().getMimeType();
        this.senderProfilerUrl = Mapper.getSenderProfileUrl(message, tenantItem);
        this.senderName = Mapper.getSenderName(message, tenantItem);
        // With a null channel the title stays null and both flags stay false.
        if (channel != null) {
            this.channelTitle = channel.getTitle();
            this.isDirectChannel = channel.getType() == ChannelType.DIRECT;
            // Only the LOUD notification type turns notifications on; every other type gives
            // false.
            this.isNotiEnabled = channel.getNotificationType() == NotificationType.LOUD;
        }
        this.tenantItem = tenantItem;
    }

    public InAppNotification(Parcel in) {
        this.senderName = in.readString();
        this.senderProfilerUrl = in.readString();
        this.channelId = in.readString();
        // Pairs with TextUtils.writeToParcel in writeToParcel; reading this field in another order
        // or with readString would shift every later field.
        this.channelTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        Gson gson = Message.getMessageGson();
        this.content = gson.fromJson(in.readString(), MessageContent.class);
        this.mimeType = in.readString();
        this.messageType = (MessageType) in.readSerializable();
        // Slot 0 holds isDirectChannel and slot 1 holds isNotiEnabled, matching the array written
        // in writeToParcel; readBooleanArray needs the length to equal the written length of 2.
        boolean[] isDirectChannelArr = new boolean[2];
        in.readBooleanArray(isDirectChannelArr);
        this.isDirectChannel = isDirectChannelArr[0];
        this.isNotiEnabled = isDirectChannelArr[1];
        this.tenantItem = gson.fromJson(in.readString(), MultiTenantItem.class);
    }

    /**
     * Replaces the Lombok getter so callers never get null: missing content yields a fresh empty
     * text content on each call.
     */
    public MessageContent getContent() {
        return content != null ? content : new MessageContentText("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.senderName);
        dest.writeString(this.senderProfilerUrl);
        dest.writeString(this.channelId);
        //channelTitle
        TextUtils.writeToParcel(this.channelTitle, dest, flags);
        //content
        Gson gson = Message.getMessageGson();
        // A null content is written as the JSON text null, which reads back as null and is then
        // covered by getContent.
        dest.writeString(gson.toJson(this.content));
        //rest of fields
        dest.writeString(this.mimeType);
        dest.writeSerializable(this.messageType);
        boolean[] isDirectChannelArr = {this.isDirectChannel, this.isNotiEnabled};
        dest.writeBooleanArray(isDirectChannelArr);
        dest.writeString(gson.toJson(this.tenantItem));
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<InAppNotification> CREATOR = new Parcelable.Creator<InAppNotification>() {
        @Override
        public InAppNotification createFromParcel(Parcel in) {
            return new InAppNotification(in);
        }

        @Override
        public InAppNotification[] newArray(int size) {
            return new InAppNotification[size];
        }
    };
}
