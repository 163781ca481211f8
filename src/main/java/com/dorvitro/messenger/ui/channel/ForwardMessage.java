/*
 * Carries a channel title together with a nested Log record of one message (ids, sender, text, an
 * int type and file details) through an Android Parcel, so both can be passed between components.
 * writeToParcel and the matching protected Parcel constructor must write and read fields in the
 * same order, at both levels. The static CREATOR fields are what the framework uses to rebuild
 * instances. After construction, setters can replace the title and the log, and the log's
 * toChannelId can be changed.
 */
package com.dorvitro.messenger.ui.channel;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardMessage implements Parcelable {
    private String channelTitle;

    /**
     * Written as a nested Parcelable. writeParcelable and readParcelable carry a null log back as
     * null.
     */
    private Log log;

    public ForwardMessage(String channelTitle, Log log) {
        this.channelTitle = channelTitle;
        this.log = log;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    /**
     * The log's own toString is pulled in by string concatenation, so a null log prints as "null".
     */
    public String toString() {
        return "ForwardMessage(channelTitle=" + this.getChannelTitle() + ", log=" + this.getLog() + ")";
    }

    public String getChannelTitle() {
        return this.channelTitle;
    }

    public Log getLog() {
        return this.log;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channelTitle);
        // The incoming flags are handed on, so the nested Log's writeToParcel receives the same
        // flags.
        dest.writeParcelable(this.log, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes: the title string, then the Log. Changing
     * one side without the other makes every later read take the wrong value.
     */
    protected ForwardMessage(Parcel in) {
        this.channelTitle = in.readString();
        // Log's class loader is passed so the nested Parcelable class can be resolved while
        // unmarshalling.
        this.log = in.readParcelable(Log.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor, and newArray supplies typed
     * arrays.
     */
    public static final Parcelable.Creator<ForwardMessage> CREATOR = new Parcelable.Creator<ForwardMessage>() {
        @Override
        public ForwardMessage createFromParcel(Parcel source) {
            return new ForwardMessage(source);
        }

        @Override
        public ForwardMessage[] newArray(int size) {
            return new ForwardMessage[size];
        }
    };

    /**
     * Flat record of one message. Only toChannelId has a setter; every other field is fixed by the
     * constructor.
     */
    public static class Log implements Parcelable {
        private String id;
        private String channelId;
        private String toChannelId;
        private String senderId;
        private String senderName;
        private String text;
        /**
         * The only non-string field. It is written with writeInt, so the parcel layout has one int
         * in seventh position.
         */
        private int type;
        private String fileId;
        private String mimeType;

        public String toString() {
            return "ForwardMessage.Log(id=" + this.getId() + ", channelId=" + this.getChannelId() + ", toChannelId=" + this.getToChannelId() + ", senderId=" + this.getSenderId() + ", senderName=" + this.getSenderName() + ", text=" + this.getText() + ", type=" + this.getType() + ", fileId=" + this.getFileId() + ", mimeType=" + this.getMimeType() + ")";
        }

        public Log(String id, String channelId, String toChannelId, String senderId, String senderName, String text, int type, String fileId, String mimeType) {
            this.id = id;
            this.channelId = channelId;
            this.toChannelId = toChannelId;
            this.senderId = senderId;
            this.senderName = senderName;
            this.text = text;
            this.type = type;
            this.fileId = fileId;
            this.mimeType = mimeType;
        }

        public String getId() {
            return this.id;
        }

        public String getChannelId() {
            return this.channelId;
        }

        public void setToChannelId(String toChannelId) {
            this.toChannelId = toChannelId;
        }

        public String getToChannelId() {
            return this.toChannelId;
        }

        public String getSenderId() {
            return this.senderId;
        }

        public String getSenderName() {
            return this.senderName;
        }

        public String getText() {
            return this.text;
        }

        public int getType() {
            return this.type;
        }

        public String getFileId() {
            return this.fileId;
        }

        public String getMimeType() {
            return this.mimeType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is id, channelId, toChannelId, senderId, senderName, text, type, fileId,
            // mimeType. Log(Parcel) must read in this same order.
            dest.writeString(this.id);
            dest.writeString(this.channelId);
            dest.writeString(this.toChannelId);
            dest.writeString(this.senderId);
            dest.writeString(this.senderName);
            dest.writeString(this.text);
            dest.writeInt(this.type);
            dest.writeString(this.fileId);
            dest.writeString(this.mimeType);
        }

        /**
         * Mirrors writeToParcel. The readInt for type sits between text and fileId, matching the
         * writeInt position.
         */
        protected Log(Parcel in) {
            this.id = in.readString();
            this.channelId = in.readString();
            this.toChannelId = in.readString();
            this.senderId = in.readString();
            this.senderName = in.readString();
            this.text = in.readString();
            this.type = in.readInt();
            this.fileId = in.readString();
            this.mimeType = in.readString();
        }

        public static final Parcelable.Creator<Log> CREATOR = new Parcelable.Creator<Log>() {
            @Override
            public Log createFromParcel(Parcel source) {
                return new Log(source);
            }

            @Override
            public Log[] newArray(int size) {
                return new Log[size];
            }
        };
    }
}
