/*
 * Common type for every result the middlewares emit and the reducer consumes.
 */
package com.dorvitro.common.webpreview.presentation.result;

import com.pridalio.architecture.v2.contract.ChangeV2;

public interface WebPreviewResult extends ChangeV2 {
}
