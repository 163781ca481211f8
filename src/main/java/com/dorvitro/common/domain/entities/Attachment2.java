package com.dorvitro.common.domain.entities;

/**
 * A file that can be downloaded or previewed: its name, download URL and MIME type.
 */
public interface Attachment2 {
    String getName();

    String getUrl();

    String getMimeType();

    /**
     * The attachment that stands for "none"; always the same instance.
     */
    static Attachment2 empty() {
        return Empty.INSTANCE;
    }

    final class Empty implements Attachment2 {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getUrl() {
            return "";
        }

        @Override
        public String getMimeType() {
            return "";
        }
    }
}
