/*
 * Callbacks for going back and for running an action, named by an id string, on an Attachment2.
 */
package com.dorvitro.common.webpreview.presentation.listener;

import com.dorvitro.common.domain.entities.Attachment2;

public interface WebPreviewEventListener {

    void goBack();

    void onFileAction(Attachment2 folderFile, String actionId);

}
