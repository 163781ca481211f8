package com.dorvitro.common.ui.view.navigation.drawer;

import androidx.fragment.app.Fragment;

import com.dorvitro.common.ui.view.ImageLoader2;

import dagger.android.AndroidInjector;

/**
 * Hands NavigationFragment what it is injected with (its listeners, profile source and image
 * loader). The host activity returns it from supportFragmentInjector, where
 * AndroidSupportInjection.inject looks for it.
 */
public class NavigationInjector implements AndroidInjector<Fragment> {
    private final DrawerListener drawerListener;
    private final ActivityResultListener activityResultListener;
    private final ProfileSource profileSource;
    private final ImageLoader2 imageLoader;

    public NavigationInjector(DrawerListener drawerListener, ActivityResultListener activityResultListener,
                              ProfileSource profileSource, ImageLoader2 imageLoader) {
        this.drawerListener = drawerListener;
        this.activityResultListener = activityResultListener;
        this.profileSource = profileSource;
        this.imageLoader = imageLoader;
    }

    /**
     * Only NavigationFragment is injected; other fragments are left as they are.
     */
    @Override
    public void inject(Fragment instance) {
        if (instance instanceof NavigationFragment) {
            NavigationFragment fragment = (NavigationFragment) instance;
            fragment.drawerListener = drawerListener;
            fragment.activityResultListener = activityResultListener;
            fragment.profileSource = profileSource;
            fragment.imageLoader = imageLoader;
        }
    }
}
