/*
 * Shows a gathered message's attached image as a thumbnail in a single image view, with a
 * placeholder drawable shown when loading fails.
 */
package com.dorvitro.messenger.ui.search.a.holder;

import android.view.View;
import android.widget.ImageView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.entity.AttachFile;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.ImageLoader2;

public class ImageGatherViewHolder extends GatherViewHolder {

    private final ImageView imageView;

    public ImageGatherViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_gather_view);
    }

    @Override
    public void bind(GatheredMessage message) {
        AttachFile file = message.getFile();
        // When there is no file, this bind cancels a pending load and clears the image view.
        if (file == null) {
            ImageLoader2.cancelRequest(imageView);
            imageView.setImageDrawable(null);
        } else {
            // Builds the thumbnail address from the configured base URL, the file's channel id and
            // the file id, with isThumb=true so the thumbnail is requested instead of the full
            // file.
            String imageUrl = String.format("%s/messenger/v1/api/channel/%s/file/%s?isThumb=true", HttpClientFactory.getBaseUrl(), file.getChannelId(), file.getId());
            // If loading fails, the placeholder drawable is drawn with CENTER_INSIDE, so it is
            // never scaled up beyond its own size.
            ImageLoader2.loadWithErrorScaleType(imageUrl, imageView, R.drawable.ic_gather_noimage, ImageView.ScaleType.CENTER_INSIDE);
        }
    }
}
