/*
 * Sent by the view's cancel button; NavigationInteractor answers it by calling goBack on the
 * listener.
 */
package com.dorvitro.common.webpreview.presentation.action;

public class BackAction implements WebPreviewAction {
}
