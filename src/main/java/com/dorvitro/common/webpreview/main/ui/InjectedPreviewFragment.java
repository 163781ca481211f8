/*
 * Fragment that gets its preview screen and child-fragment injector from Dagger, and shows the
 * screen's view as its own. Injection happens in onAttach before the superclass call, so both
 * fields are set before any view callback. onCreateView then returns the screen's prebuilt view,
 * and onViewCreated asks the screen to set it up.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.AndroidSupportInjection;
import dagger.android.support.HasSupportFragmentInjector;

public class InjectedPreviewFragment extends Fragment implements HasSupportFragmentInjector {
    @Inject
    DispatchingAndroidInjector<Fragment> injector;
    @Inject
    PreviewScreen screen;

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        // Lets child fragments be injected through this fragment's injector.
        return injector;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screen.initViews();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container are ignored; the view comes from the injected screen.
        return screen.getView();
    }
}
