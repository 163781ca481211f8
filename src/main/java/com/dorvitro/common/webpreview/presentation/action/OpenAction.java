/*
 * Sent by the download button; WebPreviewInteractor answers it by checking two availability flags.
 */
package com.dorvitro.common.webpreview.presentation.action;

public class OpenAction implements WebPreviewAction {
}
