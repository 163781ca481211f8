/*
 * Builds a WebPreviewModel by passing the file name, download URL and downloadable flag straight
 * to its constructor.
 */
package com.dorvitro.common.webpreview.presentation.factory;

import com.dorvitro.common.webpreview.presentation.model.WebPreviewModel;

public class WebPreviewModelFactory {

    public WebPreviewModel createModel(String fileName, String downloadUrl, boolean downloadable) {
        return new WebPreviewModel(fileName, downloadUrl, downloadable);
    }

}
