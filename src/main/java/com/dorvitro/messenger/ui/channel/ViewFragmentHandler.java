/*
 * Callback taking a View and a Fragment to handle together.
 */
package com.dorvitro.messenger.ui.channel;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface ViewFragmentHandler {
    void handleFragmentView(View view, Fragment fragment);
}
