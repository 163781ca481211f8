/*
 * Binds one row of a filter list, made of a round picture, a background circle and a title. The
 * two style binds take resource ids and draw a drawable over a solid colored circle. The member
 * bind instead loads a profile picture by URL through the image loader, with a white circle
 * placeholder, and outlines it with a circle shape. The row's click listener is set separately on
 * the whole item view, so adapters set it on each bind.
 */
package com.dorvitro.messenger.ui.filter.item;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.filter.mention.MentionFilter;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    private ImageView pictureView;
    private ImageView circleView;
    private TextView titleView;

    /**
     * Inflates the row without attaching it to the parent, because RecyclerView adds the view
     * itself.
     */
    public static FilterViewHolder create(ViewGroup parent) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_list_item, parent, false));
    }

    public FilterViewHolder(View itemView) {
        super(itemView);

        pictureView = itemView.findViewById(R.id.item_picture);
        titleView = itemView.findViewById(R.id.item_title);
        circleView = itemView.findViewById(R.id.bg_circle);
    }

    /**
     * Uses the filter type's top item color, icon and label, as for the header row of the member
     * list or the "all" row of the mention list.
     */
    public void bindType(FilterType filterType) {
        bindStyle(filterType.getTopItemColorResId(), filterType.getTopItemDrawableResId(), filterType.getTopItemResId());
    }

    public void bindFilter(MentionFilter filterItem) {
        bindStyle(filterItem.getFilterColorResId(), filterItem.getFilterDrawableResId(), filterItem.getFilterNameResId());
    }

    /**
     * Shows the member's picture instead of a tinted icon, but takes the title from the mention
     * filter, so the label is the filter name rather than the member's name.
     */
    public void bindMentionMember(MentionFilter filterItem, Member member) {
        bindMemberImage(member);
        titleView.setText(filterItem.getFilterNameResId());
    }

    /**
     * Resolves the color resource to an ARGB int before building the circle background, since
     * circleDrawable takes a color value, not a resource id.
     */
    private void bindStyle(@ColorRes int colorResId, @DrawableRes int drawableResId, @StringRes int titleResId) {
        setImage(drawableResId, ContextCompat.getColor(itemView.getContext(), colorResId));
        titleView.setText(titleResId);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }


    private void setImage(@DrawableRes int drawableResId, @ColorInt int color) {
        pictureView.setImageResource(drawableResId);
        pictureView.setBackground(ProfileDrawables.circleDrawable(color));
    }

    private void bindMemberImage(Member member) {
        loadImage(memberImageUri(member));
    }

    /**
     * When the member has no stored profile image path, this returns a Gravatar URI built from the
     * email address. Otherwise the stored path is treated as relative and appended to the HTTP
     * base URL, so it must not already hold a host.
     */
    private Uri memberImageUri(Member member) {
        if(StringUtils.isEmpty(member.getProfileImage()))
            return GravatarUrl.gravatarUri(member.getEmailAddress());

        return Uri.parse(HttpClientFactory.getBaseUrl() + member.getProfileImage());
    }

    /**
     * The white circle shows while loading, and ic_nothumbnail is passed as the fallback drawable.
     * Only this path sets circleView's outline; bindStyle never touches circleView, so a recycled
     * row keeps the outline set here.
     */
    private void loadImage(@NonNull Uri uri) {
        GradientDrawable dummyDrawable = ProfileDrawables.circleDrawable(ContextCompat.getColor(
                itemView.getContext(), R.color.white));

        ImageLoader2.loadWithDrawableFallback(dummyDrawable, uri.toString(), pictureView, R.drawable.ic_nothumbnail);
        circleView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.profile_circle_line_shape));
    }
}
