package com.pridalio.android.toastappbase.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A request builder that can be used to load a resource into an ImageView or callback.
 * You should not worry about clearing, cancelling or otherwise freeing up resources from View or
 * ImageView instances.
 *
 * @see ImageLoader
 */
public interface ImageLoaderBuilder {

    /**
     * Scales the image so that both dimensions of the image will be equal to or less than the
     * corresponding dimension of the view. The image is then centered in the view.
     *
     * @return This request builder.
     */
    public ImageLoaderBuilder fitCenter();

    /**
     * Clears the previous transform if any, then scales the image so that both dimensions of the
     * image will be equal to or less than the corresponding dimension of the view.
     * If the image is larger, it is cropped in a way that preserves the center of the image.
     * The image is always centered on the view.
     *
     * @return This request builder.
     */
    public ImageLoaderBuilder centerCrop();

    /**
     * Crops the image into a circle that is centered on the view.
     *
     * @return This request builder.
     */
    public ImageLoaderBuilder circleCrop();

    /**
     * Crops to remove as much of the image as necessary to leave the image centered along the
     * x-axis and aligned along the positive y-axis in the view.
     *
     * @return This request builder.
     */
    ImageLoaderBuilder bottomCrop();

    /**
     * {@code Drawable} represents a resource that should be shown if the the current resource is
     * null. Note that the
     * resource is shown until another resource, specified in the {@link #error(int)}, specified in
     * a call to {@link #into(ImageView)} or {@link #into(ImageView, ImageLoaderCallback)}. Null is
     * treated identically to
     * having no placeholder.
     *
     * @param placeHolder The drawable to show as placeholder.
     * @return This request builder.
     */
    ImageLoaderBuilder placeholder(final Drawable placeHolder);

    /**
     * {@code Resource} represents a resource that should be shown if the the current resource is
     * null or if it is canceled. Note that the
     * resource is shown until another resource, specified in the {@link #error(int)}, specified in
     * a call to {@link #into(ImageView)} or {@link #into(ImageView, ImageLoaderCallback)}. Null is
     * treated identically to
     * having no placeholder.
     *
     * @param resourceId The currently set resource id for placeholder.
     * @return This request builder.
     */
    ImageLoaderBuilder placeholder(final int resourceId);

    /**
     * {@code Drawable} represents a resource that should be shown if a call to load a resource
     * fails.
     *
     * @param errorDrawable The currently set error drawable.
     * @return This request builder.
     */
    ImageLoaderBuilder error(final Drawable errorDrawable);

    /**
     * {@code Resource} represents a resource that should be shown if a call to load a resource
     * fails.
     *
     * @param resourceId The currently set resource id for error.
     * @return This request builder.
     */
    ImageLoaderBuilder error(final int resourceId);

    /**
     * Sets the dimens in pixels to resize the image to before storing it in the cache.
     * This will result in the resized image being stored directly in the cache, so in general this
     * method should only be used when the resized image should be exactly the size specified,
     * regardless of the specific dimensions of the container this ImageView.
     *
     * @param width  The width in pixels to set.
     * @param height The height in pixels to set.
     * @return This request builder.
     */
    ImageLoaderBuilder override(final int width, final int height);

    /**
     * Sets the size in pixels to resize the image to before storing it in the cache.
     * This will result in the resized image being stored directly in the cache, so in general this
     * method should only be used when the resized image should be exactly the size specified,
     * regardless of the specific dimensions of the container this ImageView.
     *
     * @param size The size in pixels to set.
     * @return This request builder.
     */
    ImageLoaderBuilder override(final int size);

    /**
     * Sets the sizes multiplier to apply to the main request if it completes first.
     *
     * @param sizeMultiplier The multiplier to apply to the size of the thumbnail request.
     * @return This request builder.
     */
    ImageLoaderBuilder thumbnail(final float sizeMultiplier);

    /**
     * Rotate a request with the given degrees within a request.
     *
     * @param degrees The number of degrees the image will be rotated counter-clockwise.
     * @return This request builder.
     */
    ImageLoaderBuilder rotate(final float degrees);

    /**
     * Add transformations with the given one or more transformation within a request.
     *
     * @param transform The list of transform to apply to the main request if it completes first.
     * @return This request builder.
     */
    ImageLoaderBuilder transform(Object... transform);

    /**
     * Rounds the corners of the image and displays it with rounded cornered rectangle shape.
     *
     * @param radius     The radius of the corner for image container. (pixel)
     * @param cornerType The corners to round.
     * @return This request builder.
     */
    ImageLoaderBuilder roundedCorner(final int radius, final CornerType cornerType);

    /**
     * Displays an image with circular bordered shape. The image shape is depends on master image shape.
     *
     * @param borderWidth The width of the border line.
     * @param borderColor The color of the border line.
     * @return This request builder.
     */
    ImageLoaderBuilder circularBorder(float borderWidth, int borderColor);

    /**
     * Displays an image with cross fade animation.
     *
     * @param durationMillis Time (in milliseconds) that crossFade the animation from previous image to new one.
     * @return This request builder.
     */
    ImageLoaderBuilder crossFade(int durationMillis);

    /**
     * Displays an image with cross fade animation.
     *
     * @return This request builder.
     */
    ImageLoaderBuilder crossFade();

    /**
     * Sets the target view that will be used to load a image into the main request if it completes that and callback.
     *
     * @param view The ImageView where resource will be loaded.
     * @return This request builder.
     */
    ImageLoaderBuilder into(final ImageView view);

    /**
     * Sets the target that will be used to load a image into the main request if it completes that.
     *
     * @param callback The callback where resource will be loaded.
     * @return This request builder.
     */
    ImageLoaderBuilder into(final ImageLoaderCallback callback);

    /**
     * Sets the target that will be used to load a image into the main request if it completes that.
     *
     * @param view     The ImageView where resource will be loaded.
     * @param callback The callback where resource will be loaded.
     * @return This request builder.
     */
    ImageLoaderBuilder into(final ImageView view, ImageLoaderCallback callback);
}
