/*
 * Plain holder that PreviewChecker builds from a file's name, URL and MIME type and passes to
 * PreviewSource.checkAccess; each getter returns its constructor argument unchanged.
 */
package com.dorvitro.common.webpreview.domain.file;

import com.dorvitro.common.domain.entities.Attachment2;

/**
 * Immutable Attachment2 value; fields may be null, and nothing here checks them.
 */
public class FileInfo implements Attachment2 {
    private final String name;
    private final String url;
    private final String mimeType;

    public FileInfo(String name, String url, String mimeType) {
        this.name = name;
        this.url = url;
        this.mimeType = mimeType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }
}
