package com.dorvitro.common.domain.error;

/**
 * Raised by DorvitroDownloaderImpl when DownloadManager reports reason 403. The extension is taken
 * from the attachment name.
 */
public class DorvitroForbiddenExtensionDownloadException extends RuntimeException {
    private final String extension;

    public DorvitroForbiddenExtensionDownloadException(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
