/*
 * Shows one gallery cell: a picture plus a selection frame and a 1-based order number. The adapter
 * calls bind for each position and recycle when the cell is reused. A non-empty file path is
 * loaded asynchronously through ImageLoaderUtil, with a placeholder on error. With no path, the
 * MediaStore thumbnail for the item id is fetched synchronously instead.
 */
package com.dorvitro.messenger.ui.common.imageGallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.dorvitro.common.utils.ImageLoaderUtil;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.AttachItem;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;

public class PictureViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * recycle clears this container, but nothing shown here adds to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ImageView imageView;
    private View markFrame;
    private TextView indexText;

    public PictureViewHolder(@NonNull View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        imageView = itemView.findViewById(R.id.view_image);
        markFrame = itemView.findViewById(R.id.view_mark_frame);
        indexText = itemView.findViewById(R.id.tv_index);
    }

    /**
     * pos is the item's index in the selection order, not its grid position, so index 0 displays
     * "1".
     */
    public void bind(AttachItem item, boolean isSelected, int pos) {
        final View checkIcon = markFrame;

        if (isSelected) {
            checkIcon.setVisibility(View.VISIBLE);
            indexText.setVisibility(View.VISIBLE);

            // A negative pos leaves whatever number the text view already had.
            if (pos >= 0) {
                indexText.setText(String.valueOf(pos + 1));
            }

        } else {
            checkIcon.setVisibility(View.GONE);
            indexText.setVisibility(View.GONE);
        }
        loadImage(item, imageView);
    }

    public void recycle() {
        imageView.setImageDrawable(null);
        if (!disposables.isDisposed()) {
            // clear() disposes the held subscriptions but leaves the container usable for the next
            // binding, unlike dispose().
            disposables.clear();
        }
    }

    private void loadImage(AttachItem item, ImageView imageView) {
        final String filePath = item.getFilePath();

        if (!TextUtils.isEmpty(filePath)) {
            // The loader applies EXIF orientation while decoding. RGB_565 uses 2 bytes per pixel
            // instead of 4. A quarter-size thumbnail shows first.
            ImageLoaderUtil.with(context)
                    .load(new File(filePath))
                    .error(ImageLoaderUtil.with(context)
                            .loadPlaceholder(R.drawable.no_img_square))
                    .apply(RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565))
                    .thumbnail(0.25f)
                    .into(imageView);

        } else {
            // Cancels any pending file load for this ImageView, so an earlier request cannot
            // overwrite the thumbnail set below.
            Glide.with(context).clear(imageView);
            // MINI_KIND asks MediaStore for the small thumbnail of this image id. The call runs on
            // the binding thread, and it can return null.
            Bitmap source = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), item.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (source != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(0);

                // With a zero rotation the matrix is the identity, so this produces a bitmap with
                // the same size and content.
                Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // The source is freed only when createBitmap returned a different object, since
                // recycling a returned same instance would break the displayed bitmap.
                if (source != rotatedBitmap) {
                    source.recycle();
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

    private void showPlaceholder(ImageView imageView) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_img_square));
    }
}
