/*
 * Supplies the drawer header's profile once and handles header clicks.
 */
package com.dorvitro.common.ui.view.navigation.drawer;

import io.reactivex.Single;

public interface ProfileSource {
    Single<ProfileInfo> observeProfile();
    void onProfileClick();
}
