/*
 * Emitted when the availability check does not permit a preview; the reducer maps it to
 * DOWNLOAD_UNAVAILABLE.
 */
package com.dorvitro.common.webpreview.presentation.result;

public class EmptyResult implements WebPreviewResult {
}
