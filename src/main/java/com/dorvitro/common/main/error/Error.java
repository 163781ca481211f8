/*
 * Categories that ErrorMessageMapper sorts a Throwable into before it picks the message text.
 */
package com.dorvitro.common.main.error;

public enum Error {
    HTTP_UNAUTHORIZED,
    NO_DOWNLOAD_PERMISSION,
    FORBIDDEN_EXTENSION_DOWNLOAD,
    NO_UPLOAD_PERMISSION,
    FORBIDDEN_EXTENSION_UPLOAD,
    HTTP_FORBIDDEN,
    HTTP_NOT_FOUND,
    METERING_LIMIT,
    DORVITRO_SERVER_ERROR,
    FILE_SIZE_TOO_LARGE,
    UNKNOWN,
}
