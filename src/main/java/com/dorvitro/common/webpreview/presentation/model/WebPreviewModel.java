/*
 * Immutable holder of a file name, a download URL and a flag for whether download is allowed;
 * values are stored as given, with no null or format checks.
 */
package com.dorvitro.common.webpreview.presentation.model;

public class WebPreviewModel {

    private final String fileName;

    private final String downloadUrl;

    private final boolean downloadable;

    public WebPreviewModel(String fileName, String downloadUrl, boolean downloadable) {
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
        this.downloadable = downloadable;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

}
