/*
 * A preview screen's view, plus a hook to set it up after the view is created.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.view.View;

public interface PreviewScreen {
    void initViews();
    View getView();
}
