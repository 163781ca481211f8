package com.dorvitro.common.ui.view.navigation.drawer;

import io.reactivex.z;

/**
 * Supplies the drawer's profile data and handles taps on the profile area.
 */
public interface ProfileSource {
    z<ProfileInfo> observeProfile();
    void onProfileClick();
}
