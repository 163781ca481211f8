/*
 * Wraps Picasso requests into ImageViews. It takes the shared Picasso from DMApplication, or a
 * per-session one, and does nothing when that or the view is null. Most loads add
 * ResizeTransformation sized from the view's measured width, often after ImageTransformation. They
 * differ in how they handle failure: reloading a resource through loadResource, painting a
 * fallback drawable, or passing the caller's Callback. loadWithResult turns the callback into a
 * Single<Boolean>, and cancelRequest stops a view's pending load.
 */
package com.dorvitro.messenger.util.image;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dorvitro.entity.Session;
import com.dorvitro.messenger.DMApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.reactivex.subjects.SingleSubject;
import io.reactivex.Single;

/**
 * Picasso Util to handle proper behaviors.
 */
public class ImageLoader2 {

    /**
     * Used directly and as the error path of several loaders below. The resource still passes
     * through both transformations.
     */
    public static void loadResource(final int resId, final ImageView view) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null) {
            return;
        }

        // getMeasuredWidth is 0 before layout; ResizeTransformation then uses its 2560 floor, so
        // an unmeasured view never makes images smaller.
        picasso.load(resId)
                .transform(new ImageTransformation())
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view);
    }

    /**
     * Loads the resource as it is, with neither ImageTransformation nor ResizeTransformation.
     */
    public static void loadResourceNoResize(final int resId, final ImageView view) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null) {
            return;
        }

        picasso.load(resId)
                .into(view);
    }

    public static void loadWithErrorResource(final String src, final ImageView view,
                                             final int errorRes) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null) {
            return;
        }

        picasso.load(src)
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // The failed load is replaced by a fresh Picasso request for errorRes,
                        // which repeats loadResource's null checks and transformations.
                        loadResource(errorRes, view);
                    }
                });
    }

    public static void loadWithErrorScaleType(final String src, final ImageView view,
                                              final int errorRes, final ImageView.ScaleType scaleType) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null) {
            return;
        }

        picasso.load(src)
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // The scale type changes only for the error image; a successful load keeps
                        // the view's existing scale type.
                        view.setScaleType(scaleType);
                        loadResource(errorRes, view);
                    }
                });
    }

    public static void loadWithPlaceholder(int placholderRes, String source, ImageView view, int errorRes) {
        // A null session makes loadWithPlaceholderForSession use the application's default Picasso
        // instance.
        loadWithPlaceholderForSession(placholderRes, source, view, errorRes, null);
    }

    public static void loadWithPlaceholderForSession(int placholderRes, String source, ImageView view, int errorRes, Session session) {
        Picasso picasso;
        if (session == null) {
            picasso = DMApplication.instance.getPicasso();
        } else {
            // A non-null session uses a session-specific Picasso instance; if that is null,
            // nothing is loaded.
            picasso = DMApplication.instance.getPicassoForSession(session);
        }

        if (picasso == null || view == null) {
            return;
        }

        picasso
                .load(source)
                .placeholder(placholderRes)
                .transform(new ImageTransformation())
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        loadResource(errorRes, view);
                    }
                });
    }

    public static void loadWithDrawableFallback(final Drawable placeholder, String source, final ImageView view, final int errorRes) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null) {
            return;
        }

        picasso
                .load(source)
                .placeholder(placeholder)
                .transform(new ImageTransformation())
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        if (view != null) {
                            // On error the placeholder stays visible as the background and
                            // errorRes is drawn on top of it as the image.
                            view.setBackground(placeholder);
                            view.setImageResource(errorRes);
                        }
                    }
                });
    }

    public static void loadWithDrawableFallbackClear(final Drawable placeholder, String source, final ImageView view, final int errorRes) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return;

        picasso
                .load(source)
                .placeholder(placeholder)
                .transform(new ImageTransformation())
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        // On success this clears any background left by an earlier failed load
                        // into the same view, so the placeholder no longer shows behind the image.
                        view.setBackground(null);
                    }

                    @Override
                    public void onError(Exception e) {
                        if (view != null) {
                            view.setBackground(placeholder);
                            view.setImageResource(errorRes);
                        }
                    }
                });
    }

    /**
     * @param uri         The local image Uri
     * @param view        ImageView
     * @param angle       Image's rotation angle
     * @param imageMatrix Optional matrix to be set to the view
     * @param errorRes    Error resource
     * @return Single notifying whether Image is correctly loaded.
     */
    public static Single<Boolean> loadWithResult(Uri uri,
                                            final ImageView view,
                                            float angle,
                                            final Matrix imageMatrix,
                                            final int errorRes) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return Single.just(false);

        // The subject turns Picasso's callback into exactly one value, true on success and false
        // on error; it never signals an error itself.
        final SingleSubject<Boolean> subject = SingleSubject.create();

        picasso.load(uri)
                .fit()
                .centerInside()
                .rotate(angle)
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (imageMatrix != null) {
                            // The caller's matrix is set only after success, so it applies to the
                            // image actually shown.
                            view.setImageMatrix(imageMatrix);
                        }
                        subject.onSuccess(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the error resource is set directly, centered inside the view,
                        // without a second Picasso request.
                        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        view.setImageResource(errorRes);
                        subject.onSuccess(false);
                    }
                });

        // hide() keeps callers from casting back to the subject and emitting a result of their
        // own.
        return subject.hide();
    }

    public static void loadUriWithErrorResource(Uri uri, final ImageView view, final int errorRes) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return;

        picasso.load(uri)
                .transform(new ImageTransformation())
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        loadResource(errorRes, view);
                    }
                });
    }

    public static void loadUriRotated(Uri uri, ImageView view, float angle, Callback callback) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return;

        // Picasso applies the rotation before custom transformations, so ResizeTransformation
        // checks the rotated bitmap's size.
        picasso.load(uri)
                .rotate(angle)
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, callback);
    }

    public static void loadUri(Uri uri, ImageView view, Callback callback) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return;

        picasso.load(uri)
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, callback);
    }

    public static void loadUriTransformed(Uri uri, ImageView view, Transformation transformation, Callback callback) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return;

        // The caller's transformation runs first, and ResizeTransformation runs on its output.
        picasso.load(uri)
                .transform(transformation)
                .transform(new ResizeTransformation(view.getMeasuredWidth()))
                .into(view, callback);
    }

    public static void cancelRequest(ImageView view) {
        Picasso picasso = DMApplication.instance.getPicasso();
        if (picasso == null || view == null)
            return;
        // Stops any pending request for this view, so a late result cannot overwrite what the view
        // now shows.
        picasso.cancelRequest(view);
    }
}
