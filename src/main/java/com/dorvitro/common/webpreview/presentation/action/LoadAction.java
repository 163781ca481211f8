/*
 * Carries an attachment and its URL from a cached entry to NavigationInteractor, which passes both
 * to the listener's onFileAction. Both fields are set once in the constructor.
 */
package com.dorvitro.common.webpreview.presentation.action;

import com.dorvitro.common.domain.entities.Attachment2;

public class LoadAction implements WebPreviewAction {

    private final Attachment2 entity;
    private final String url;

    public LoadAction(Attachment2 entity, String url) {
        this.entity = entity;
        this.url = url;
    }

    public Attachment2 getEntity() {
        return entity;
    }

    public String getUrl() {
        return url;
    }
}
