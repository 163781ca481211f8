/*
 * Describes one media item chosen for attachment and passes it between Android components as a
 * Parcelable. Lombok supplies accessors, value equality, a builder and an all-fields constructor.
 * The no-arg constructor gives an empty instance. The Parcel constructor and writeToParcel must
 * stay in lockstep, because a Parcel stores only a sequence of values with no field names.
 */
package com.dorvitro.messenger.data.view;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
@Builder
@AllArgsConstructor
public class AttachItem implements Parcelable {
    private long id;
    private String mimeType;
    private String filePath;
    private String thumbnailPath;
    private String folderName;
    private String folderPath;
    private long createDate;
    private long modifiedDate;
    private int degree;

    public AttachItem() {
    }

    /**
     * Reads in the same order writeToParcel writes, which differs from declaration order because
     * folderName and folderPath come right after id. A new field must be added at the same
     * position in both methods.
     */
    public AttachItem(Parcel src) {
        id = src.readLong();
        folderName = src.readString();
        folderPath = src.readString();
        mimeType = src.readString();
        filePath = src.readString();
        thumbnailPath = src.readString();
        createDate = src.readLong();
        modifiedDate = src.readLong();
        degree = src.readInt();
    }

    public static final Parcelable.Creator<AttachItem> CREATOR =
            new Parcelable.Creator<AttachItem>() {

                @Override
                public AttachItem createFromParcel(Parcel in) {
                    return new AttachItem(in);
                }

                @Override
                public AttachItem[] newArray(int size) {
                    return new AttachItem[size];
                }
            };

    @Override
    public int describeContents() {
        // Zero, because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(folderName);
        dest.writeString(folderPath);
        dest.writeString(mimeType);
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeLong(createDate);
        dest.writeLong(modifiedDate);
        dest.writeInt(degree);
    }

}
