/*
 * Common type for every action of the preview screen, shared by the middlewares and the reducer.
 */
package com.dorvitro.common.webpreview.presentation.action;

import com.pridalio.architecture.v2.contract.ActionV2;

public interface WebPreviewAction extends ActionV2 {
}
