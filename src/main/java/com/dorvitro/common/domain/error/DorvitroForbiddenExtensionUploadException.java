/*
 * Unchecked exception that exposes a list of file extensions through a getter.
 */
package com.dorvitro.common.domain.error;

import java.util.List;

public class DorvitroForbiddenExtensionUploadException extends RuntimeException {
    private List<String> extensions;

    public List<String> getExtensions() {
        return extensions;
    }
}
