/*
 * Renders one sticker image through Glide via StickerLoader, either full size in the message list
 * or small inside a reply preview. replaceSticker and showDimmedSticker clear the previous
 * drawable and color filter before loading. setSticker loads on top of whatever is already set,
 * keeping any earlier filter.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.image.StickerLoader;

public class MessageStickerView extends LinearLayout {
    private ImageView imageView;

    public MessageStickerView(Context context) {
        super(context);
        init(context);
    }

    public MessageStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_sticker, this, true);
        imageView = findViewById(R.id.image_sticker);
    }

    public void setReplied(boolean isReplied) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The size is 34dp for replies and 120dp otherwise, converted to pixels; the same value
        // sets width and height, so the image stays square.
        int size = MediaUtil.dpToPx(isReplied ? 34 : 120);
        params.width = size;
        params.height = size;
        imageView.setLayoutParams(params);
    }

    public void replaceSticker(Sticker sticker) {
        clearView();
        setSticker(sticker);
    }

    public void showDimmedSticker(Sticker sticker) {
        clearView();
        setSticker(sticker);
        // The multiply filter darkens the loaded image toward gray. It stays until clearView runs,
        // through replaceSticker or another showDimmedSticker.
        imageView.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
    }

    public void setSticker(Sticker sticker) {
        // A null sticker leaves the current image and filter untouched.
        if (sticker == null) return;

        StickerLoader.loadSticker(Glide.with(getContext()), sticker, imageView);
    }

    private void clearView() {
        imageView.clearColorFilter();
        imageView.setImageDrawable(null);
    }
}
