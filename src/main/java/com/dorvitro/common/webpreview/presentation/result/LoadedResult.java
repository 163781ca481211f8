/*
 * Holds the built preview model and whether the service supports the file. The reducer picks
 * LOADED when supported is true and FILE_NOT_SUPPORTED otherwise, and stores the model in both
 * cases.
 */
package com.dorvitro.common.webpreview.presentation.result;

import com.dorvitro.common.webpreview.presentation.model.WebPreviewModel;

public class LoadedResult implements WebPreviewResult {

    private final WebPreviewModel content;
    private final boolean supported;

    public LoadedResult(WebPreviewModel content, boolean supported) {
        this.content = content;
        this.supported = supported;
    }

    public WebPreviewModel getContent() {
        return content;
    }

    public boolean isSupported() {
        return supported;
    }
}
