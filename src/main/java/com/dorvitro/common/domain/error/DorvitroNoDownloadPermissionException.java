/*
 * Unchecked exception with no fields or message, signalling missing download permission.
 */
package com.dorvitro.common.domain.error;

public class DorvitroNoDownloadPermissionException extends RuntimeException {
}
