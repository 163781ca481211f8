/*
 * Binds one picture row: a thumbnail plus its selection state. AttachAdapter calls bind with the
 * selection flag and the 0-based place in selection order. Selected rows show the cover view and a
 * 1-based number over the filled mark background; unselected rows hide the number and use the
 * outline background. The thumbnail comes from the image loader when the item has a file path, or
 * else from the MediaStore mini thumbnail for its id, with the no-image drawable as the fallback.
 */
package com.dorvitro.messenger.ui.channel.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.dorvitro.common.utils.ImageLoaderUtil;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.AttachItem;

import java.io.File;

public class PictureViewHolder extends RecyclerView.ViewHolder {


    private Context context;
    private ImageView imageView;
    private View coverView;
    private View markFrame;
    private TextView indexText;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public PictureViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        imageView = itemView.findViewById(R.id.view_image);
        coverView = itemView.findViewById(R.id.cover_view);
        markFrame = itemView.findViewById(R.id.view_mark_frame);
        indexText = itemView.findViewById(R.id.tv_index);
    }

    /**
     * The number and filled background are set only when indexOfSelected is at least 0. For
     * example, index 2 shows "3".
     */
    public void bind(AttachItem attachItem, boolean isSelected, int indexOfSelected) {
        loadThumbnail(attachItem, imageView);

        if (isSelected) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }

        itemView.setSelected(isSelected);

        if (isSelected) {
            indexText.setVisibility(View.VISIBLE);
            if (indexOfSelected >= 0) {
                markFrame.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.attach_count_rount_bg));

                indexText.setText(String.valueOf(indexOfSelected + 1));
            }
        } else {
            markFrame.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.attach_count_round_bg_n));
            indexText.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail(AttachItem item, ImageView imageView) {
        final String filePath = item.getFilePath();

        // With a path, the file loads turned by its EXIF orientation (the loader applies it while
        // decoding) and decoded as RGB_565, which uses half the memory of ARGB_8888. A quarter-size
        // thumbnail is requested first, and the no-image drawable is used on failure.
        if (!TextUtils.isEmpty(filePath)) {
            ImageLoaderUtil.with(context)
                    .load(new File(filePath))
                    .error(ImageLoaderUtil.with(context).loadPlaceholder(R.drawable.no_img_square))
                    .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                    .thumbnail(0.25f)
                    .into(imageView);
        } else {
            // Cancels any loader request still pending on this recycled view, so an earlier load
            // cannot overwrite the bitmap set below.
            Glide.with(context).clear(imageView);
            // This call runs synchronously on the calling thread, the main thread during binding,
            // and returns null when no thumbnail is available for the id.
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(), item.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);

            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(0);

                Bitmap rotatedBitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                // createBitmap can return the same object it was given; the source is recycled
                // only when a separate copy came back, so the bitmap about to be shown is never
                // recycled.
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                }

                if (rotatedBitmap != null) {
                    imageView.setImageBitmap(rotatedBitmap);
                } else {
                    showPlaceholder(imageView);
                }
            } else {
                showPlaceholder(imageView);
            }
        }
    }

    /**
     * Shows the same no-image drawable that the loader path uses on error.
     */
    private void showPlaceholder(ImageView imageView) {
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.no_img_square);
        imageView.setImageDrawable(drawable);
    }

}
