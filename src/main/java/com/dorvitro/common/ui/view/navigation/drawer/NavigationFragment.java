/*
 * Drawer fragment that shows the signed-in profile in its header and routes header and
 * account-menu clicks to its listeners. Once the view exists, it binds click handlers and shows a
 * default round icon. It then subscribes to ProfileSource.observeProfile on the main thread:
 * success fills name, tenant and picture through bindProfile, while failure only logs. Both paths
 * call showHeader to swap the shimmer placeholder for the header. The subscription lives in a
 * CompositeDisposable cleared in onDestroyView, and activity results reach ActivityResultListener
 * before the default handling.
 */
package com.dorvitro.common.ui.view.navigation.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.dorvitro.common.ui.R;
import com.dorvitro.common.ui.transformation.ProfileImageTransformation;
import com.dorvitro.common.ui.view.ImageLoader2;
import com.dorvitro.common.ui.viewbinding.NavigationBinding;
import com.pridalio.android.toastappbase.log.BaseLog;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.AndroidSupportInjection;
import dagger.android.support.HasSupportFragmentInjector;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class NavigationFragment extends Fragment implements LifecycleObserver, HasSupportFragmentInjector {
    DispatchingAndroidInjector<Fragment> androidInjector;

    DrawerListener drawerListener;

    ActivityResultListener activityResultListener;

    ProfileSource profileSource;

    ImageLoader2 imageLoader;

    private NavigationBinding binding;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private View retainedView;

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so members the injector supplies are set before
        // the superclass attach work and every later callback that reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NavigationBinding.inflate(inflater, container, false);

        if (retainedView != null && retainedView.getParent() == null) {
            binding.contentContainer.addView(retainedView);
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both steps use the binding made in onCreateView, so they cannot run earlier than this
        // callback.
        bindClickListeners();
        loadProfile();
    }

    private void bindClickListeners() {
        binding.header.getRoot().setOnClickListener(this::onProfileClick);
        binding.accountMenu.switchAccountButton.setOnClickListener(this::onSwitchAccountClick);
        binding.accountMenu.manageAccountButton.setOnClickListener(this::onManageAccountClick);
    }

    private void onProfileClick(View view) {
        profileSource.onProfileClick();
    }

    private void onSwitchAccountClick(View view) {
        drawerListener.onSwitchAccount();
    }

    private void onManageAccountClick(View view) {
        drawerListener.onManageAccount();
    }

    private void loadProfile() {
        // no profile data : use default icon
        binding.header.picture.setImageResource(R.drawable.ic_nothumbnail);
        // The circle background is set here as well, so the placeholder icon looks the same if the
        // profile request fails and bindProfile never runs.
        binding.header.picture.setBackground(createCircleBackground(getActivity()));

        // Results move to the main thread because bindProfile and showHeader touch views; the
        // disposable is kept so onDestroyView can stop delivery.
        disposables.add(profileSource.observeProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindProfile, throwable -> {
                    BaseLog.w("Failed to load profile: " + throwable);
                    // On error the header is still revealed, keeping the default icon and leaving
                    // name and tenant text unset.
                    showHeader();
                }));
    }

    /** Hides the loading layout and shows the profile layout. */
    private void showHeader() {
        binding.profileLoading.getRoot().stopShimmer();
        binding.profileLoading.getRoot().setVisibility(View.GONE);
        binding.header.getRoot().setVisibility(View.VISIBLE);
    }

    private void bindProfile(ProfileInfo profile) {
        showHeader();

        binding.header.userName.setText(profile.getName());
        binding.header.corpName.setText(profile.getTenantName());

        // The main request loads the profile URL with ProfileImageTransformation; if it fails, the
        // error request loads the default icon instead. Each listener returns false, so Glide's
        // own handling continues and the result is still set on the header picture.
        imageLoader.load(profile.getProfileImageUrl())
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        BaseLog.w("Failed to load profile image");
                        BaseLog.w(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .error(imageLoader.loadResource(R.drawable.ic_nothumbnail)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Reached only through the error request, after the profile URL
                                // failed; the circle background is restored for the fallback icon,
                                // using the target view's context, when the target is an
                                // image-view target.
                                if (target instanceof DrawableImageViewTarget) {
                                    DrawableImageViewTarget drawableTarget = (DrawableImageViewTarget) target;
                                    Context context = drawableTarget.getView().getContext();

                                    if (context != null) {
                                        binding.header.picture.setBackground(createCircleBackground(context));
                                    }
                                }

                                BaseLog.w("Failed to load profile image");
                                return false;
                            }
                        }))
                .transform(new ProfileImageTransformation())
                .into(binding.header.picture);
    }

    /**
     * Tints the round shape with the no-image color; used behind the default icon before the
     * profile arrives and after the image fails. The resource must be a GradientDrawable or the
     * cast throws.
     */
    private GradientDrawable createCircleBackground(Context context) {
        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.profile_circle_round_shape);
        background.setColor(ContextCompat.getColor(context, R.color.brColor_profile_noimg));
        return background;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener sees the result before the base Fragment handling runs.
        activityResultListener.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Disposing a pending profile subscription keeps a late result from reaching the binding
        // of a destroyed view.
        disposables.clear();

        binding.contentContainer.removeAllViews();

        super.onDestroyView();
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        // Child fragments that look up an injector through this fragment receive androidInjector.
        return androidInjector;
    }
}
