/*
 * A fragment whose view is a fresh full-width horizontal LinearLayout that hosts the view held in
 * wrappedView, if any. On each view creation the wrapped view is pulled out of its previous
 * container and added to the new row.
 */
package com.dorvitro.common.ui.view.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ContainerFragment extends Fragment {
    /**
     * When null, the fragment's view is an empty row.
     */
    private View wrappedView = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(inflater.getContext());
        linearLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // A view can have only one parent, so it must be detached before addView, or Android
        // throws an IllegalStateException.
        if (wrappedView != null) {
            ViewParent parent = wrappedView.getParent();
            if (parent != null) {
                // The previous parent must be a LinearLayout or the cast throws; removeAllViews
                // also clears any other children of that parent.
                LinearLayout parentLinearLayout = (LinearLayout) parent;
                parentLinearLayout.removeAllViews();
            }
            linearLayout.addView(wrappedView);
        }
        return linearLayout;
    }
}
