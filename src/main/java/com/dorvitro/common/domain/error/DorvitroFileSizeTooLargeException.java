/*
 * Unchecked exception with no fields or message, signalling an oversized file.
 */
package com.dorvitro.common.domain.error;

public class DorvitroFileSizeTooLargeException extends RuntimeException {
}
