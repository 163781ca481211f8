/*
 * Callback through which UI code sends a WebPreviewAction on for handling.
 */
package com.dorvitro.common.webpreview.main.ui;

import com.dorvitro.common.webpreview.presentation.action.WebPreviewAction;

public interface ActionDispatcher {
    void dispatch(WebPreviewAction action);
}
