/*
 * The five kinds of state a WebPreviewState can carry.
 */
package com.dorvitro.common.webpreview.presentation.viewstate;

public enum ViewStateType {

    INITIAL,

    LOADED,

    ERROR,

    DOWNLOAD_UNAVAILABLE,

    FILE_NOT_SUPPORTED
}
