/*
 * Realm record holding a profile image's raw bytes together with its URL and the time it was last
 * saved.
 */
package com.dorvitro.messenger.data.member;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.realm.RealmObject;

public class RProfileImage extends RealmObject {
    private static final String TAG = "RProfileImage";

    String url;
    long writeTime;
    byte[] image;

    public RProfileImage() {

    }

    /**
     * Sets writeTime to the current time in milliseconds on every call, so it always reflects the
     * most recent save.
     */
    public void setData(String url, byte[] image) {
        realmSet$url(url);
        realmSet$writeTime(System.currentTimeMillis());
        realmSet$image(image);
    }

    /**
     * The bytes are decoded again on every call. The result is null when no bytes are stored, and
     * also when BitmapFactory cannot decode them.
     */
    public Bitmap getImage() {
        if (realmGet$image() == null) {
            return null;
        }

        return BitmapFactory.decodeByteArray(realmGet$image(), 0, realmGet$image().length);
    }

    public byte[] realmGet$image() {
        return image;
    }

    public String realmGet$url() {
        return url;
    }

    public long realmGet$writeTime() {
        return writeTime;
    }

    public void realmSet$image(byte[] image) {
        this.image = image;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$writeTime(long writeTime) {
        this.writeTime = writeTime;
    }
}
