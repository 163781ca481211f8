/*
 * Two package-visible flags, preview and download, each read through its own boolean getter.
 */
package com.dorvitro.common.data.model.response.tenantsetting;

public class ResponseOption {
    boolean preview;
    boolean download;

    public boolean isPreview() {
        return preview;
    }

    public boolean isDownload() {
        return download;
    }
}
