package com.dorvitro.messenger.util.download;

/**
 * The outcome of one DownloadManager download, read when the download has ended.
 */
public class DownloadStatus {

    /**
     * DownloadManager.STATUS_* (8 successful, 16 failed).
     */
    public final int statusCode;

    /**
     * DownloadManager's COLUMN_REASON: for a failure the HTTP status or ERROR_* code, otherwise 0
     * or a PAUSED_* code.
     */
    public final int reason;

    /**
     * The file name the download was started with.
     */
    public final String name;

    /**
     * The local file as a file:// Uri string, or null when nothing was stored.
     */
    public final String filePath;

    public DownloadStatus(int statusCode, int reason, String name, String filePath) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.name = name;
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "DownloadStatus(statusCode=" + statusCode + ", reason=" + reason
                + ", name=" + name + ", filePath=" + filePath + ")";
    }
}
