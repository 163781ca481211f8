package com.dorvitro.messenger.ui.main.channelList.view;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.AvatarColors;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.ChannelType;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;

import java.util.Set;

/**
 * One channel row: picture, title, member status for direct channels, notification-off icon,
 * unread count and mention mark, and a check mark when the row is picked. What is shown follows
 * the row's ChannelViewHolderStyle set.
 */
public class ChannelViewHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final MemberRepository memberRepository;
    private Set<ChannelViewHolderStyle> styles;

    private final ImageView pictureView;
    private final TextView pictureTitleView;
    private final ImageView statusIconView;
    private final TextView titleView;
    private final TextView unreadCountView;
    private final ImageView mentionView;
    private final ImageView checkView;

    public static ChannelViewHolder create(ViewGroup parent, Set<ChannelViewHolderStyle> styles, MemberRepository memberRepository) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view, styles, memberRepository);
    }

    private ChannelViewHolder(View itemView, Set<ChannelViewHolderStyle> styles, MemberRepository memberRepository) {
        super(itemView);
        this.context = itemView.getContext();
        this.styles = styles;
        this.memberRepository = memberRepository;

        pictureView = itemView.findViewById(R.id.item_picture);
        pictureTitleView = itemView.findViewById(R.id.picture_title);
        statusIconView = itemView.findViewById(R.id.item_status_icon);
        titleView = itemView.findViewById(R.id.item_title);
        unreadCountView = itemView.findViewById(R.id.unread_count);
        mentionView = itemView.findViewById(R.id.mention_image);
        checkView = itemView.findViewById(R.id.check_image);
    }

    /**
     * selectedId, when it equals the channel id, draws the row as picked.
     */
    public void bindChannel(Channel channel, String myMemberId, Set<ChannelViewHolderStyle> styles, String selectedId) {
        this.styles = styles;

        if (!channel.isDisplayed() && !styles.contains(ChannelViewHolderStyle.ShowHiddenChannel)) {
            itemView.setVisibility(View.GONE);
            itemView.getLayoutParams().height = 0;
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        clearView();
        titleView.setText(channel.getTitle());
        bindPicture(channel, myMemberId);
        bindAlarmIcon(channel);
        bindUnread(channel);
        setSelected(selectedId != null && selectedId.equals(channel.getChannelId()));
    }

    private void clearView() {
        ImageLoader2.cancelRequest(pictureView);
        pictureView.setImageDrawable(null);
        pictureView.setBackground(null);
        pictureTitleView.setText(null);
        statusIconView.setVisibility(View.GONE);
    }

    private void bindPicture(Channel channel, String myMemberId) {
        int[] colors = AvatarColors.getRandomColors(context);
        int color = channel.getColor() != 0 ? channel.getColor() : colors[Math.abs(String.valueOf(channel.getChannelId()).hashCode()) % colors.length];

        if (ChannelType.DIRECT.equals(channel.getType()) || ChannelType.ME.equals(channel.getType())) {
            String memberId = ChannelType.ME.equals(channel.getType()) ? myMemberId : channel.getOpponentMemberId();
            Member member = memberId == null ? null : memberRepository.getMember(memberId);
            if (member == null) {
                setPictureResource(R.drawable.ic_nothumbnail, color);
            } else {
                ImageLoader2.loadWithDrawableFallback(ProfileDrawables.circleDrawable(color),
                        getProfileUri(member).toString(), pictureView, R.drawable.ic_nothumbnail);
            }
            if (ChannelType.DIRECT.equals(channel.getType())) {
                setMemberStatus(member == null ? MemberStatus.OFFLINE : member.getStatus());
            }
        } else if (ChannelType.BOT.equals(channel.getType())) {
            setPictureResource(R.drawable.ic_stream, color);
        } else if (!TextUtils.isEmpty(channel.getThumbnailImageId())) {
            Uri uri = Uri.parse(HttpClientFactory.getBaseUrl() + "/messenger/v1/api/channels/" + channel.getChannelId()
                    + "/image?isThumb=true&" + channel.getThumbnailImageId());
            ImageLoader2.loadWithDrawableFallback(ProfileDrawables.circleDrawable(color), uri.toString(), pictureView, R.drawable.ic_group);
        } else {
            // No picture: the first letter of the title on the channel's colour.
            String title = channel.getTitle();
            pictureTitleView.setText(TextUtils.isEmpty(title) ? "" : title.substring(0, 1));
            pictureView.setBackground(ProfileDrawables.circleDrawable(color));
        }
    }

    private void setPictureResource(int resId, int color) {
        pictureView.setImageResource(resId);
        pictureView.setBackground(ProfileDrawables.circleDrawable(color));
    }

    private Uri getProfileUri(Member member) {
        String profileImage = member.getProfileImage();
        if (TextUtils.isEmpty(profileImage)) {
            return GravatarUrl.gravatarUri(member.getEmailAddress());
        }
        return Uri.parse(HttpClientFactory.getBaseUrl() + profileImage);
    }

    private void bindAlarmIcon(Channel channel) {
        boolean showIcon = channel.isAlarmOff() && !styles.contains(ChannelViewHolderStyle.HideAlarmIcon);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, showIcon ? R.drawable.ic_list_alarm_off : 0, 0);
    }

    /**
     * The count shows up to 999 and "999+" above; a mention adds its mark next to it.
     */
    private void bindUnread(Channel channel) {
        boolean highlight = !styles.contains(ChannelViewHolderStyle.HideUnreadHighlight);
        int unreadCount = channel.getUnreadCount();

        if (highlight && unreadCount > 0) {
            unreadCountView.setText(unreadCount > 999 ? "999+" : String.valueOf(unreadCount));
            unreadCountView.setVisibility(View.VISIBLE);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.channel_title_unread));
        } else {
            unreadCountView.setVisibility(View.GONE);
            titleView.setTypeface(null, Typeface.NORMAL);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
        }
        mentionView.setVisibility(highlight && channel.getMentionCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Only Selectable rows show the check mark.
     */
    public void setSelected(boolean selected) {
        boolean selectable = styles.contains(ChannelViewHolderStyle.Selectable);
        itemView.setSelected(selectable && selected);
        checkView.setVisibility(selectable && selected ? View.VISIBLE : View.GONE);
    }

    /**
     * A null status leaves the icon as it is.
     */
    public void setMemberStatus(MemberStatus memberStatus) {
        if (memberStatus == null) {
            return;
        }
        int iconRes;
        switch (memberStatus) {
            case ACTIVE:
                iconRes = R.drawable.status_online;
                break;
            case AWAY:
                iconRes = R.drawable.status_away;
                break;
            case BUSY:
                iconRes = R.drawable.status_busy;
                break;
            default:
                iconRes = R.drawable.status_offline;
                break;
        }
        statusIconView.setImageResource(iconRes);
        statusIconView.setVisibility(View.VISIBLE);
    }
}
