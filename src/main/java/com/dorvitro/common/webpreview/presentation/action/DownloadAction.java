package com.dorvitro.common.webpreview.presentation.action;

/**
 * Sent when the preview page starts a download: its URL, the attachment name taken from the
 * Content-Disposition header, and the MIME type.
 */
public class DownloadAction implements WebPreviewAction {

    private final String url;
    private final String contentDisposition;
    private final String mimeType;

    public DownloadAction(String url, String contentDisposition, String mimeType) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getMimeType() {
        return mimeType;
    }
}
