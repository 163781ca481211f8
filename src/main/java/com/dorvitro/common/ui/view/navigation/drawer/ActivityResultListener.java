/*
 * Contract for handing on an activity result's request code, result code and intent.
 */
package com.dorvitro.common.ui.view.navigation.drawer;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
