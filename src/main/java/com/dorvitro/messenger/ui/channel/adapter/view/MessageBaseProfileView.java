package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.image.AvatarLoader;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;

/**
 * Round sender picture of a message row. Until the picture loads, and when there is none, the
 * no-thumbnail icon shows on a circle in the sender's colour.
 */
public class MessageBaseProfileView extends AppCompatImageView {

    public MessageBaseProfileView(Context context) {
        super(context);
    }

    public MessageBaseProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBaseProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The circle colour is picked from the member id, so one member keeps one colour.
     */
    public void setProfileImage(String profileImageUrl, String memberId) {
        load(profileImageUrl, AvatarLoader.pickColor(getContext(), memberId, false));
    }

    /**
     * Bots share the bot colour.
     */
    public void setBotProfileImage(String iconUrl) {
        load(iconUrl, AvatarLoader.pickColor(getContext(), null, true));
    }

    private void load(String url, int color) {
        GradientDrawable circle = ProfileDrawables.circleDrawable(color);
        ImageLoader2.cancelRequest(this);
        if (StringUtils.isEmpty(url)) {
            setImageResource(R.drawable.ic_nothumbnail);
            setBackground(circle);
            return;
        }
        setBackground(null);
        ImageLoader2.loadWithDrawableFallback(circle, url, this, R.drawable.ic_nothumbnail);
    }
}
