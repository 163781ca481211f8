/*
 * Draws one list row from a FavoriteChannel record, either as a channel or as a single member.
 * bind picks the path from the record and the optional Channel. bindChannel and bindMember each
 * first clear what an earlier binding left on the row, then either hide the row or show it and
 * fill in picture, outline circle, status icon and title. Member data comes from a
 * MemberRepository kept in a static field that create refreshes, so every holder reads the same
 * repository. Pictures load through ImageLoader2 over a colored circle whose color is derived from
 * a numeric seed taken from the channel or member id.
 */
package com.dorvitro.messenger.ui.main.starChannel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;

import java.util.Arrays;
import java.util.List;

public class StarChannelViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so every holder shares the repository last passed to create. bindChannel, bindMember
     * and setTitleWithMentions all read it, so create must have run at least once before any bind.
     */
    private static MemberRepository memberStore = null;

    private Context context;
    private View rootView;
    /**
     * Set at the start of each bind and used to recognise the current user's own channel or member
     * row.
     */
    private String myMemberId;

    private ImageView pictureView;
    private ImageView bgCircleView;
    private TextView pictureTitleView;
    private TextView  titleView;
    private ImageView statusIconView;

    /**
     * Swaps in the given repository whenever it differs from the stored one, then inflates the row
     * layout without attaching it to the parent, as RecyclerView expects for a new holder.
     */
    public static StarChannelViewHolder create(ViewGroup parent, MemberRepository memPublisher) {
        if (memberStore == null || memberStore != memPublisher) {
            memberStore = memPublisher;
        }
        return new StarChannelViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_star_channel_item, parent, false));
    }

    /**
     * Each lookup gives null if the layout lacks that id; bind checks only pictureView and returns
     * early when it is missing.
     */
    public StarChannelViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        rootView = itemView;
        pictureView = (ImageView) itemView.findViewById(R.id.item_picture);
        bgCircleView = (ImageView) itemView.findViewById(R.id.bg_circle);
        pictureTitleView = (TextView) itemView.findViewById(R.id.picture_title);
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        statusIconView = (ImageView) itemView.findViewById(R.id.item_status_icon);
    }

    /**
     * Routing order: a record with a non-empty channel id and a non-null Channel is drawn as a
     * channel. Otherwise a record whose member id differs from memberId, compared ignoring case,
     * is drawn as a member. Anything else is hidden, for example a record with an empty channel id
     * whose member id is the current user's own.
     */
    public void bind(FavoriteChannel favoriteChannel, Channel channel, String memberId)  {
        myMemberId = memberId;
        if (pictureView == null) {
            return;
        }
        // Only the visibility changes here; unlike hideItemView, the layout height keeps whatever
        // an earlier bind set.
        if (favoriteChannel == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        if (StringUtils.isNotEmpty(favoriteChannel.getChannelId()) && channel != null) {
            // 채널
            bindChannel(channel);
        } else if (favoriteChannel.getMemberId()!= null && !favoriteChannel.getMemberId().equalsIgnoreCase(myMemberId)) {
            // 멤버
            bindMember(favoriteChannel.getMemberId());
        } else {
            // These paths set GONE and a height of 0. The next bindChannel or bindMember restores
            // both through showItemView.
            hideItemView();
        }
    }

    /**
     * Clears leftovers from a recycled row. It hides the row when it is the user's own and the
     * show-me setting is off; otherwise it chooses picture, status icon and title by channel type.
     */
    private void bindChannel(Channel channel) {
        if (channel == null) {
            hideItemView();
            return;
        }
        clearView();

        // True only when the channel id equals the current member id exactly; together with the
        // show-me setting it decides whether the row is hidden.
        boolean myChannel = myMemberId.equals(channel.getChannelId());
        boolean showMe = PreferenceProvider.getCurrentSettingPreference().isShowMe();

        ChannelType channelType = channel.getType();
        String opponentMemberId = channel.getOpponentMemberId();

        if (myChannel && !showMe) {
            hideItemView();
        } else {
            showItemView();

            // 알림
            setAlarmIcon(channel.isAlarmOff());
            String title = channel.getTitle();
            // A direct channel takes its picture and status from the opponent member. When the
            // repository lacks that member, the row falls back to the default picture, an OFFLINE
            // icon and a plain, uncoloured title.
            if (ChannelType.DIRECT.equals(channelType)) {
                // 1:1 채널
                Member member = memberStore.getMember(opponentMemberId);
                if (member == null) {
                    setDefaultProfile();
                    setMemberStatus(MemberStatus.OFFLINE);
                    setTitle(title);
                } else {
                    loadProfileImage(getProfileUri(member), channel.getChannelId());
                    // UserStatus
                    setMemberStatus(member.getStatus());
                    // Only the opponent's bracketed nickname inside the title gets coloured.
                    setTitleWithMentions(title, Arrays.asList(opponentMemberId));
                }
            } else if (ChannelType.ME.equals(channelType)) {
                // ME 채널
                Member member = memberStore.getMember(myMemberId);
                if (member == null) {
                    setDefaultProfile();
                } else {
                    loadProfileImage(getProfileUri(member), channel.getChannelId());
                }
                statusIconView.setVisibility(View.GONE);
                setTitleWithMentions(title, Arrays.asList(myMemberId));
                // This replaces the trailing drawable that setAlarmIcon set above, so a ME row
                // shows the ic_me mark in place of any alarm-off icon.
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_me, 0);
            } else if (ChannelType.BOT.equals(channelType)) {
                // Bot channels get a fixed stream icon on a palette-colored circle instead of a
                // loaded image, and they show no status icon.
                int[] randomColors = AvatarColors.getRandomColors(context);
                setProfileImageRes(R.drawable.ic_stream,
                        randomColors.length < 11 ? randomColors[0] : randomColors[11]);

                statusIconView.setVisibility(View.GONE);
                setTitle(title);
                setAlarmIcon(channel.isAlarmOff());
            } else {
                // 그룹 채널
                if (!TextUtils.isEmpty(channel.getThumbnailImageId())) {
                    // With a thumbnail id, the group picture loads from the channel image URL and
                    // the members' bracketed nicknames in the title are coloured.
                    bindGroupImage(channel.getChannelId(), channel.getThumbnailImageId(), R.drawable.ic_group, channel.getColor());
                    // 멤버 멘션
                    setTitleWithMentions(title, channel.getMembers());
                } else {
                    // With no thumbnail, the row shows the title's first character on a circle in
                    // the channel color, or in an id-derived color when the channel color is 0.
                    bindGroupProfile(title, channel.getChannelId(), channel.getThumbnailImageId(), channel.getColor());
                    setTitle(title);
                }
                statusIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the member before clearing anything, so an unknown member just hides the row. After
     * that it applies the same show-me rule as bindChannel, then loads the picture, status icon
     * and name.
     */
    private void bindMember(String memberId) {
        Member member = memberStore.getMember(memberId);
        if (member == null) {
            hideItemView();
            return;
        }
        clearView();

        boolean myChannel = myMemberId.equals(memberId);
        boolean showMe = PreferenceProvider.getCurrentSettingPreference().isShowMe();
        if (myChannel && !showMe) {
            hideItemView();
            return;
        } else {
            showItemView();
        }

        Uri uri = getProfileUri(member);

        // drop the last 3 characters for the color seed
        String id = member.getId();
        // A null id, or one shorter than 4 characters, is used unchanged. For an id of 1234567 the
        // seed becomes 1234; parseIdSeed needs 16 characters, so that seed gives color index 0.
        if (id != null && id.length() >= 4) {
            id = id.substring(0,  id.length() - 3);
        }
        loadProfileImage(uri, id);

        // UserStatus
        setMemberStatus(member.getStatus());
        // Member rows set the typeface and text color explicitly, and show the member's name with
        // nickname rather than a channel title.
        titleView.setTypeface(null, Typeface.NORMAL);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
        titleView.setText(member.getNameWithNickname());
    }

    /**
     * Listeners go on the root item view, so the whole row is the click and long-click target.
     */
    public void setItemClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }

    public void setItemLongClickListener(View.OnLongClickListener onLongClickListener) {
        rootView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Cancels any pending image load first, so that a late result from an earlier binding cannot
     * land on this recycled row. It then blanks every view and puts back the random outline
     * circle, which loadProfileImage and setDefaultProfile later swap for the plain outline.
     */
    private void clearView() {
        if (pictureView != null) {
            ImageLoader2.cancelRequest(pictureView);
            pictureView.setBackground(null);
            pictureView.setImageDrawable(null);
        }
        pictureTitleView.setText(null);
        titleView.setText(null);
        statusIconView.setImageDrawable(null);
        bgCircleView.setBackground(context.getResources().getDrawable(R.drawable.profile_circle_line_shape_random));
    }

    /**
     * Restores visibility and a fixed 60dp height converted to pixels for this display; at a
     * density of 2.0 that is 120 px. The height is written straight into the existing
     * LayoutParams, which takes effect on the next layout pass.
     */
    private void showItemView() {
        itemView.setVisibility(View.VISIBLE);
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        itemView.getLayoutParams().height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
    }

    /**
     * Zeroing the height as well as setting GONE keeps the row from taking any space; showItemView
     * undoes both.
     */
    private void hideItemView() {
        itemView.setVisibility(View.GONE);
        itemView.getLayoutParams().height = 0;
    }

    /**
     * Sets only the end drawable, so passing false removes any end icon, including one set earlier
     * in the same bind.
     */
    private void setAlarmIcon(boolean isOff) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isOff ? R.drawable.ic_list_alarm_off : 0, 0);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * For each listed member found in the repository with a non-empty nickname, colours the last
     * occurrence of that nickname in brackets within the title. For example, with nickname ab and
     * title "Chat [ab]" the span covers indices 5 to 9, end exclusive. Members missing from the
     * repository or without a nickname are skipped, and the text itself is never changed.
     */
    private void setTitleWithMentions(String title, List<String> members) {
        SpannableStringBuilder textWithSpanMentioned = new SpannableStringBuilder(title);

        // 멤버 멘션
        int titleColor = context.getResources().getColor(R.color.d_2);
        for (String memId : members) {
            Member m = memberStore.getMember(memId);
            if (m == null) {
                continue;
            }
            String mentionedNicknameText = null;
            if (StringUtils.isNotEmpty(m.getNickname())) {
                mentionedNicknameText = "[" + m.getNickname() + "]";
            }
            if (mentionedNicknameText != null && title.contains(mentionedNicknameText)) {
                // 멤버 닉네임 멘션 존재
                int startIdx = title.lastIndexOf(mentionedNicknameText);
                int endIdx = startIdx + mentionedNicknameText.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(titleColor);
                textWithSpanMentioned.setSpan(foregroundColorSpan, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        titleView.setText(textWithSpanMentioned);
    }

    /**
     * A null status returns at once and leaves the icon's visibility as it was. Any other status
     * makes the icon visible, which matters because ME, bot and group rows hide it and the holder
     * can be reused. Values outside the four cases get the offline drawable.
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
            case OFFLINE:
                iconRes = R.drawable.status_offline;
                break;
            default:
                iconRes = R.drawable.status_offline;
                break;
        }

        statusIconView.setVisibility(View.VISIBLE);
        statusIconView.setImageResource(iconRes);
    }

    /**
     * Shows a circle in the id-derived color while the image loads and uses ic_nothumbnail as the
     * fallback, then switches the outline to the plain profile shape. profileUri must be non-null
     * because toString is called on it.
     */
    private void loadProfileImage(Uri profileUri, String id) {
        ImageLoader2.loadWithDrawableFallback(
                ProfileDrawables.circleDrawable(getPlaceholderColor(id)),
                profileUri.toString(), pictureView, R.drawable.ic_nothumbnail);

        bgCircleView.setBackground(context.getResources().getDrawable(R.drawable.profile_circle_line_shape));
    }

    /**
     * Picks one of 12 palette slots by remainder, so the palette must hold at least 12 colors. A
     * seed of 1000000000000005 gives index 9, and any unparseable seed gives index 0.
     */
    private int getPlaceholderColor(String seed) {
        long id = parseIdSeed(seed);
        int colorIndex = (int) (id % 12);
        return AvatarColors.getRandomColors(context)[colorIndex];
    }

    /**
     * Uses palette entry 10 on the circle with the no-thumbnail icon and the plain outline; no
     * image load is started.
     */
    private void setDefaultProfile() {
        int color = AvatarColors.getRandomColors(context)[10];
        pictureView.setImageResource(R.drawable.ic_nothumbnail);
        pictureView.setBackground(ProfileDrawables.circleDrawable(color));
        bgCircleView.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_circle_line_shape));
    }

    /**
     * A non-zero channel color takes priority over the id-derived color. The picture title shows
     * only the title's first character, or nothing for a null or empty title.
     */
    private void bindGroupProfile(String title, String id, String thumbnailImageId, int groupProfileColor) {
        if (!TextUtils.isEmpty(thumbnailImageId)) {
            // Image
            Uri profileUri = buildChannelImageUri(id, thumbnailImageId);
            loadProfileImage(profileUri, id);
        } else {
            // 비트맵이 없으면 기본 셋
            int placeholderColor = groupProfileColor == 0 ? getPlaceholderColor(id) : groupProfileColor;
            boolean hasTitle = title != null && !title.isEmpty();
            pictureTitleView.setText(hasTitle ? title.substring(0, 1) : "");
            pictureView.setBackground(ProfileDrawables.circleDrawable(placeholderColor));
        }
    }

    /**
     * Reads only the first 16 characters as a decimal long. A null id, an id shorter than 16
     * characters, or a prefix that does not parse all give 0, so such ids share one placeholder
     * color.
     */
    private long parseIdSeed(String id) {
        long idSeed;
        try {
            idSeed = Long.valueOf(id.substring(0, 16));
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
            idSeed = 0;
        }
        return idSeed;
    }

    /**
     * Makes the same thumbnail-or-color choice as bindGroupProfile, but falls back to a resource
     * icon on the colored circle instead of a title letter.
     */
    private void bindGroupImage(String id, String thumbnailImageId, int defaultImageResId, int groupProfileColor) {
        if (!TextUtils.isEmpty(thumbnailImageId)) {
            final Uri profileUri = buildChannelImageUri(id, thumbnailImageId);
            loadProfileImage(profileUri, id);
        } else {
            // 색상
            int placeHolderColor = groupProfileColor == 0 ? getPlaceholderColor(id) : groupProfileColor;
            setProfileImageRes(defaultImageResId, placeHolderColor);
        }
    }

    private void setProfileImageRes(int res, int color) {
        pictureView.setImageResource(res);
        pictureView.setBackground(ProfileDrawables.circleDrawable(color));
    }

    /**
     * A null or empty profile image path falls back to a URI that GravatarUrl builds from the
     * member's email address. Otherwise the path is appended to the base URL as-is, with no
     * separator added.
     */
    public Uri getProfileUri(Member member) {
        Uri profileUri;
        String profileImage = member.getProfileImage();
        if (StringUtils.isEmpty(profileImage)) {
            // 프로필 이미지가 없을 경우 이메일 주소로
            profileUri = GravatarUrl.gravatarUri(member.getEmailAddress());
        } else {
            // 프로필 이미지가 있는 경우
            profileUri = Uri.parse(HttpClientFactory.getBaseUrl() + profileImage);
        }
        return profileUri;
    }

    /**
     * The thumbnail id is appended without encoding after isThumb=true&, so it becomes the rest of
     * the query string.
     */
    public Uri buildChannelImageUri(String id, String thumbnailImageId) {
        return Uri.parse(HttpClientFactory.getBaseUrl() + "/messenger/v1/api/channels/" + id
                + "/image?isThumb=true&" + thumbnailImageId);
    }
}
