/*
 * Ties the removal of a tagged preview fragment to the back button, and clears its container view
 * when the observed lifecycle ends. On ON_CREATE it looks the fragment up by tag and, if it
 * exists, registers a back callback owned by that fragment. A back press hides the fragment with
 * slide animations, then removes it once the hide animation ends. On ON_DESTROY it stops observing
 * the preview fragment's lifecycle and detaches the container view from the root view. The
 * fragment manager and tag are the shared state that both steps and the animation listener read.
 */
package com.dorvitro.common.webpreview.main.fragmentresult;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dorvitro.common.main.util.FragmentTransactionHelper;
import com.dorvitro.common.webpreview.main.R;
import com.dorvitro.common.webpreview.main.ui.InjectedPreviewFragment;

public class WebPreviewFragmentResult implements LifecycleObserver {
    private InjectedPreviewFragment previewFragment;
    private FragmentManager fragmentManager;
    private String fragmentTag;
    private View rootView;
    private FragmentContainerView containerView;

    public WebPreviewFragmentResult(InjectedPreviewFragment previewFragment, FragmentManager fragmentManager,
                                    String fragmentTag, View rootView, FragmentContainerView containerView) {
        this.previewFragment = previewFragment;
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        this.rootView = rootView;
        this.containerView = containerView;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void init() {
        // If no fragment is under the tag at creation time, no back callback is registered, so
        // back presses fall through to other handlers.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            return;
        }

        // Enabled from the start. Passing the fragment as owner to addCallback below keeps the
        // callback active only while that fragment is started, and drops it when the fragment is
        // destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Looked up again instead of reusing the outer variable, because the fragment
                // under this tag may have been removed or replaced since ON_CREATE.
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The arguments are enter, exit, pop-enter and pop-exit; a hide plays the exit
                    // animation, slide_out_left.
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.hide(fragment);

                    FragmentTransactionHelper.commitSafely(fragmentManager, transaction);

                    // Removal is chained to the view's current animation, so the fragment is
                    // removed only after it has slid out. If the view carries no animation at this
                    // point, this press only hides it.
                    if (fragment.getView() != null && fragment.getView().getAnimation() != null) {
                        fragment.getView().getAnimation().setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Looked up by tag again in case the fragment is already gone by
                                // the time the animation ends; a missing fragment means nothing is
                                // committed.
                                Fragment removeFragment = fragmentManager.findFragmentByTag(fragmentTag);
                                if (removeFragment != null) {
                                    FragmentTransaction removeTransaction = fragmentManager.beginTransaction();
                                    removeTransaction.remove(removeFragment);
                                    FragmentTransactionHelper.commitSafely(fragmentManager, removeTransaction);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            }
        };
        fragment.getActivity().getOnBackPressedDispatcher().addCallback(fragment, callback);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void deInit() {
        // Stops further lifecycle callbacks from the preview fragment to this object; the null
        // check covers a constructor given no fragment.
        if (previewFragment != null) {
            previewFragment.getLifecycle().removeObserver(this);
        }
        if (rootView instanceof ViewGroup && containerView != null) {
            // The container is looked up by id inside the root instead of being used directly, so
            // nothing is removed when no view with that id is under the root.
            View removeView = rootView.findViewById(containerView.getId());
            if (removeView != null) {
                ((ViewGroup) rootView).removeView(removeView);
            }
        }
    }
}
