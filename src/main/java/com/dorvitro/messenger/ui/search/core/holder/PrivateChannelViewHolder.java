/*
 * Binds a private-channel search row: an avatar, a title with the search keyword highlighted, and
 * an archive badge. The avatar is a server thumbnail when a thumbnail id exists, otherwise an icon
 * or the title's first letter on a coloured circle. The title is the channel title, or the names
 * of the other members from MemberRepository joined by commas, or a no-member string when that
 * comes out empty. A colour of 0 falls back to a palette entry picked from the first 16 characters
 * of the channel id modulo 12. clearView resets the reused views before each bind.
 */
package com.dorvitro.messenger.ui.search.core.holder;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.AvatarColors;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.view.ViewSearchPrivateChannel;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;
import com.dorvitro.messenger.util.ui.HighlightUtil;

import java.util.List;

public class PrivateChannelViewHolder extends RecyclerView.ViewHolder {
    private final String myMemberId;
    private ImageView thumbnailView;
    private ImageView backgroundCircle;
    private TextView initialText;
    private TextView titleText;
    private TextView archiveBadge;

    public static PrivateChannelViewHolder create(ViewGroup parent, String myMemberId) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_list_item, parent, false);
        return new PrivateChannelViewHolder(view, myMemberId);
    }

    public PrivateChannelViewHolder(View view, String myMemberId) {
        super(view);
        this.myMemberId = myMemberId;
        thumbnailView = (ImageView) view.findViewById(R.id.item_pic);
        backgroundCircle = (ImageView) view.findViewById(R.id.bg_circle);
        initialText = (TextView) view.findViewById(R.id.picture_title);
        titleText = (TextView) view.findViewById(R.id.item_name);
        archiveBadge = (TextView) view.findViewById(R.id.icon_archive_badge);
    }

    public void bind(ViewSearchPrivateChannel item, String keyword, View.OnClickListener listener) {
        if (thumbnailView == null || item == null) return;

        // Resets image, backgrounds and texts left over from the row this holder showed before.
        clearView();
        bindThumbnail(item);
        setArchived(item.isArchived());
        HighlightUtil.highlightText(titleText, getTitleText(item), R.color.d_1, R.color.b_3, keyword);
        itemView.setOnClickListener(listener);
    }

    private void bindThumbnail(ViewSearchPrivateChannel item) {
        // The checks are made in order. A thumbnail id or an empty title takes the group path,
        // which loads the image if there is an id and otherwise shows ic_group. A channel id equal
        // to my member id gets the stream icon on palette colour 11. Anything else shows an
        // initial, so a title "Ann" with no thumbnail on another channel shows "A".
        if (StringUtils.isNotEmpty(item.getThumbnailId())
                || StringUtils.isEmpty(item.getTitle())) {
            showThumbnail(item.getChannelId(), item.getThumbnailId(), R.drawable.ic_group, item.getColor());
        } else if (item.getChannelId().equalsIgnoreCase(myMemberId)) {
            showThumbnail(item.getChannelId(), item.getThumbnailId(), R.drawable.ic_stream, AvatarColors.getRandomColors(itemView.getContext())[11]);
        } else {
            showInitial(item.getChannelId(), item.getTitle(), item.getColor());
        }
    }

    private String getTitleText(ViewSearchPrivateChannel item) {
        String title = resolveName(item);
        // If only my own member is listed, the joined names are empty and the no-member string is
        // shown instead.
        return title.length() == 0 ? itemView.getContext().getString(R.string.nomember) : title;
    }

    private String resolveName(ViewSearchPrivateChannel item) {
        return StringUtils.isBlank(item.getTitle()) ? getMemberNames(item.getMembers()) : getChannelTitle(item);
    }

    private String getMemberNames(List<String> memberIds) {
        StringBuilder names = new StringBuilder();
        final MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
        // My own id is skipped, and members the repository doesn't return are left out without a
        // placeholder.
        for (String memberId : memberIds) {
            if (!myMemberId.equals(memberId)) {
                Member member = memberRepository.getMember(memberId);
                if (member != null) {
                    names.append(member.getNameWithNickname())
                            .append(", ");
                }
            }
        }
        return trimTrailingSeparator(names.toString());
    }

    private String trimTrailingSeparator(String names) {
        // Each name is followed by ", ", so cutting at the last separator removes only the
        // trailing one: "Ann, Bob, " becomes "Ann, Bob". An empty string has no separator and is
        // returned unchanged.
        int lastSeparatorPosition = names.lastIndexOf(", ");
        return lastSeparatorPosition != -1 ? names.substring(0, lastSeparatorPosition) : names;
    }

    private String getChannelTitle(ViewSearchPrivateChannel item) {
        if (myMemberId.equals(item.getChannelId())) {
            return StringUtils.isNotEmpty(item.getTitle()) ? item.getTitle() : itemView.getContext().getString(R.string.group_stream);
        } else {
            return item.getTitle();
        }
    }

    public void clearView() {
        if (thumbnailView != null) {
            ImageLoader2.cancelRequest(thumbnailView);
            thumbnailView.setBackground(null);
            thumbnailView.setImageDrawable(null);
        }

        titleText.setText(null);
        initialText.setText(null);
        backgroundCircle.setBackground(null);
    }

    private void showThumbnail(String id, String thumbnailId, int resourceId, int bgColor) {
        if (!TextUtils.isEmpty(thumbnailId)) {
            loadImage(buildThumbnailUrl(id, thumbnailId), id);
            return;
        }

        // With no thumbnail id, the given icon is drawn on the item's colour, or on the id-derived
        // colour when that is 0.
        showDefaultImage(resourceId, bgColor == 0 ? pickColor(id) : bgColor);
    }

    private void loadImage(Uri url, String id) {
        // A circle coloured from the id serves as the fallback drawable while loading or on
        // failure.
        final GradientDrawable circleDrawable = ProfileDrawables.circleDrawable(pickColor(id));

        // A null URL means the channel id or thumbnail id was empty, so the no-thumbnail image is
        // shown directly.
        if (url == null) {
            thumbnailView.setImageResource(R.drawable.ic_nothumbnail);
        } else {
            ImageLoader2.loadWithDrawableFallback(circleDrawable, url.toString(), thumbnailView, R.drawable.ic_nothumbnail);
        }

        backgroundCircle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.profile_circle_line_shape));
    }

    private void showDefaultImage(int defaultImageResId, int colorInt) {
        thumbnailView.setImageResource(defaultImageResId);
        thumbnailView.setBackground(ProfileDrawables.circleDrawable(colorInt));
        backgroundCircle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.profile_circle_line_shape_random));
    }

    private int pickColor(String id) {
        // For example, an id starting "0000000000000025" parses to 25, and 25 % 12 gives palette
        // index 1. Ids shorter than 16 characters, null ids or a non-numeric prefix parse as 0 and
        // get index 0.
        int offset = (int) (parseIdPrefix(id) % 12);
        return AvatarColors.getRandomColors(itemView.getContext())[offset];
    }

    private long parseIdPrefix(String channelId) {
        try {
            return Long.valueOf(channelId.substring(0, 16));
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException ignore) {
        }
        return 0L;
    }

    private Uri buildThumbnailUrl(String channelId, String thumbnailId) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(thumbnailId)) {
            return null;
        }

        // The thumbnail id only decides whether a URL is built. The URL itself uses the base URL
        // and the channel id.
        return Uri.parse(HttpClientFactory.getBaseUrl()
                + "/messenger/v1/api/channels/"
                + channelId
                + "/image?isThumb=true");
    }


    private void showInitial(String id, String title, int color) {
        int colorInt = color == 0 ? pickColor(id) : color;
        // Only reached from bindThumbnail when the title is non-empty, so its first character
        // exists.
        initialText.setText(title.substring(0, 1));
        thumbnailView.setBackground(ProfileDrawables.circleDrawable(colorInt));
        backgroundCircle.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.profile_circle_line_shape_random));
    }

    private void setArchived(boolean archived) {
        archiveBadge.setVisibility(archived ? View.VISIBLE : View.GONE);
    }
}
