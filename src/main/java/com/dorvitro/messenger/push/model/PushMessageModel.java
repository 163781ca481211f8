/*
 * Holds a chat push parsed from the string map that a push delivery carries. fromMap copies known
 * keys, converts numeric strings to ints and longs, maps messengerCategory onto Category and
 * decodes the delivery-receipt JSON with Gson. The getters then expose these values, with the
 * receipt fields surfaced as message ID and sent time for push logging.
 */
package com.dorvitro.messenger.push.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PushMessageModel implements PushMessage {
    private String title;
    private String body;
    private String sound;
    private String channelId;
    private String senderId;
    private String collapseKey;
    /**
     * Kept as the raw string; getBadgeCount converts it on each call.
     */
    private String badgeCount;
    private String type;
    private String senderName;
    private String roomId;
    private String voipType;
    private String tenantId;
    private String profileImageUrl;
    private String message;
    private String customIconUrl;
    private String customName;
    private DeliveryReceipt deliveryReceipt;
    /**
     * Stays Unknwon for instances not built by fromMap.
     */
    private PushMessageModel.Category category = PushMessageModel.Category.Unknwon;
    private int unreadCount;
    private int mentionCount;
    private long seq;
    private long sentAt;

    public PushMessageModel() {
    }

    /**
     * Gson returns null for null input, so a missing receipt key leaves deliveryReceipt null.
     * Malformed JSON instead yields an empty receipt whose fields are null.
     */
    private static DeliveryReceipt parseDeliveryReceipt(String value) {
        try {
            return new Gson().fromJson(value, DeliveryReceipt.class);
        } catch (NullPointerException e) {
            return new DeliveryReceipt();
        } catch (JsonSyntaxException e) {
            return new DeliveryReceipt();
        } catch (Exception e) {
            return new DeliveryReceipt();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return body;
    }

    @Override
    public int getBadgeCount() {
        // A digits-only string gives its number, e.g. "12" gives 12, while null, empty or "1a"
        // give -1. A digit string beyond int range, such as "9999999999", makes Integer.valueOf
        // throw NumberFormatException.
        return !TextUtils.isEmpty(this.badgeCount) && TextUtils.isDigitsOnly(this.badgeCount) ? Integer.valueOf(this.badgeCount) : -1;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getType() {
        return type;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getMessage() {
        return message;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getCustomIconUrl() {
        return customIconUrl;
    }

    public String getCustomName() {
        return customName;
    }

    public PushMessageModel.Category getCategory() {
        return category;
    }

    public long getSeq() {
        return seq;
    }

    public long getSentAt() {
        return sentAt;
    }

    public String getMessageId() {
        // A null receipt gives an empty string, but an empty receipt from malformed JSON gives
        // null, so callers may see either.
        return this.deliveryReceipt != null ? this.deliveryReceipt.messageId : "";
    }

    public String getSentDateTime() {
        return this.deliveryReceipt != null ? this.deliveryReceipt.sentDateTime : "";
    }

    public static PushMessageModel fromMap(Map data) {
        PushMessageModel message = new PushMessageModel();
        // Each value is cast to String, so a non-string entry throws ClassCastException. Absent
        // keys simply leave null.
        message.title = (String) data.get("title");
        message.body = (String) data.get("body");
        message.sound = (String) data.get("sound");
        message.channelId = (String) data.get("channelId");
        message.deliveryReceipt = parseDeliveryReceipt((String) data.get("messageDeliveryReceiptData"));
        message.senderId = (String) data.get("senderId");
        message.collapseKey = (String) data.get("collapse_key");
        message.badgeCount = (String) data.get("badgeCount");
        message.type = (String) data.get("type");
        message.senderName = (String) data.get("senderName");
        message.roomId = (String) data.get("roomId");
        message.voipType = (String) data.get("voipType");
        message.tenantId = (String) data.get("tenantId");
        message.profileImageUrl = (String) data.get("profileImageUrl");
        message.message = (String) data.get("message");
        message.customIconUrl = (String) data.get("customIconUrl");
        message.customName = (String) data.get("customName");
        message.category = PushMessageModel.Category.find((String) data.get("messengerCategory"));
        String unreadCount = (String) data.get("unreadCount");
        // An empty or absent count becomes 0. A non-numeric string such as "abc" throws
        // NumberFormatException out of fromMap.
        message.unreadCount = TextUtils.isEmpty(unreadCount) ? 0 : Integer.valueOf(unreadCount);
        String mentionCount = (String) data.get("mentionCount");
        message.mentionCount = TextUtils.isEmpty(mentionCount) ? 0 : Integer.valueOf(mentionCount);
        String seq = (String) data.get("seq");
        // seq and sentAt follow the same rule as longs: "" gives 0L and "42" gives 42L.
        message.seq = TextUtils.isEmpty(seq) ? 0L : Long.valueOf(seq);
        String sentAt = (String) data.get("sentAt");
        message.sentAt = TextUtils.isEmpty(sentAt) ? 0L : Long.valueOf(sentAt);
        message.badgeCount = (String)data.get("badgeCount");
        return message;
    }

    public enum Category {
        MessageCreated("channel.log"),
        MessageUpdated("update.log"),
        MessageDeleted("delete.log"),
        Unknwon("unknown");

        private String value;

        Category(String value) {
            this.value = value;
        }

        /**
         * Matches the exact wire string, e.g. "update.log" gives MessageUpdated. Null or any
         * unmatched string gives Unknwon, so the result is never null.
         */
        public static Category find(String value) {
            if (value != null) {
                for (PushMessageModel.Category category: values()) {
                    if (category.value.equals(value)) {
                        return category;
                    }
                }
            }
            return PushMessageModel.Category.Unknwon;
        }
    }

    /**
     * Gson fills both fields by reflection through their serialized names, and the private
     * constructor is enough for that.
     */
    private static class DeliveryReceipt {
        @SerializedName("messageId")
        private String messageId;
        @SerializedName("sentDateTime")
        private String sentDateTime;

        private DeliveryReceipt() {
        }
    }
}
