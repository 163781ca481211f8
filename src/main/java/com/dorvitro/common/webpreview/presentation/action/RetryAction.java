/*
 * Sent from initViews; it starts both the content load and the replay of cached entries.
 */
package com.dorvitro.common.webpreview.presentation.action;

public class RetryAction implements WebPreviewAction {
}
