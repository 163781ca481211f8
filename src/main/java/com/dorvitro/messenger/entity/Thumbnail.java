package com.dorvitro.messenger.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Image metadata of a file attachment, read by Gson from the thumbsJson object.
 */
public class Thumbnail {

    @SerializedName("original")
    private Info original;

    /**
     * The size of the original image; null when the server sent none.
     */
    public Info getOriginal() {
        return original;
    }

    @Override
    public String toString() {
        return "Thumbnail(original=" + original + ")";
    }

    /**
     * Width and height of an image in pixels.
     */
    public static class Info {
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;

        public Info(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "Info(width=" + width + ", height=" + height + ")";
        }
    }
}
