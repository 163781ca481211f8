/*
 * Builds and fills one row of a member list. create inflates the row layout, the constructor finds
 * its views and applies a set of MemberViewHolderStyle flags once, and the bind methods then fill
 * the row for each member. Each bind first clears the row so a recycled holder shows nothing from
 * its previous member, then loads the avatar, name, position line, status icon and email. Callers
 * set the check state, self marker, admin label and profile click separately, after binding.
 */
package com.dorvitro.messenger.ui.common.viewholder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.AvatarColors;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ImageTransformation;
import com.dorvitro.messenger.util.ui.HighlightUtil;
import com.squareup.picasso.Callback;

import java.util.Set;

/**
 * 멤버 뷰홀더 클래스
 */
public class MemberViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row container whose swipe reveals the delete layout underneath; swipe is turned on only for
     * the Removable style.
     */
    private final SwipeLayout swipeLayout;
    public final RelativeLayout deleteLayout;
    public final LinearLayout memberLayout;
    private final View topDivider, bottomDivider, adminLabel;
    private final ImageView itemPic, bgCircle, onlineStatus, showProfile;
    private final TextView nameWithNickname, positionWithDepartment, email;
    private final CheckBox checkbox;

    /**
     * Cached from the style set so later bind steps can check them again: updateSwipeForMember
     * needs removable, and setPositionText needs hidePosition because it would otherwise make the
     * position line visible again.
     */
    private final boolean removable;
    private final boolean hidePosition;
    /**
     * Id of the bound member, or an empty string when bind received null; compared in
     * updateSwipeForMember.
     */
    public String memberId;

    public static MemberViewHolder create(ViewGroup parent, Set<MemberViewHolderStyle> styles) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_list, parent, false);
        return new MemberViewHolder(itemView, styles);
    }

    public MemberViewHolder(View itemView, Set<MemberViewHolderStyle> styles) {
        super(itemView);
        swipeLayout = itemView.findViewById(R.id.swipe_layout);
        deleteLayout = itemView.findViewById(R.id.delete_layout);
        memberLayout = itemView.findViewById(R.id.member_layout);
        topDivider = itemView.findViewById(R.id.top_divider);
        itemPic = itemView.findViewById(R.id.item_pic);
        bgCircle = itemView.findViewById(R.id.bg_circle);
        nameWithNickname = itemView.findViewById(R.id.item_name_with_nickname);
        positionWithDepartment = itemView.findViewById(R.id.item_position_with_department);
        email = itemView.findViewById(R.id.item_email);
        onlineStatus = itemView.findViewById(R.id.item_online_status);
        checkbox = itemView.findViewById(R.id.item_checkbox);
        showProfile = itemView.findViewById(R.id.show_profile);
        adminLabel = itemView.findViewById(R.id.admin_label);

        // LayDown keeps the delete layout fixed under the row while the row slides over it.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);

        removable = styles.contains(MemberViewHolderStyle.Removable);
        hidePosition = styles.contains(MemberViewHolderStyle.HidePositionWithDepartment);
        applyStyles(styles);
    }

    /**
     * The checkbox, position line, email and swipe are set on or off either way, while the info
     * icon and bottom divider are only ever switched on, so they keep the layout default
     * otherwise.
     */
    private void applyStyles(Set<MemberViewHolderStyle> styles) {
        swipeLayout.setSwipeEnabled(styles.contains(MemberViewHolderStyle.Removable));
        positionWithDepartment.setVisibility(styles.contains(MemberViewHolderStyle.HidePositionWithDepartment) ? View.GONE : View.VISIBLE);
        email.setVisibility(styles.contains(MemberViewHolderStyle.ShowEmail) ? View.VISIBLE : View.GONE);

        // Apply Checkable style
        if (styles.contains(MemberViewHolderStyle.Checkable)) {
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }

        // ShowEmail takes precedence over Checkable and Clickable: with email shown, only the name
        // shrinks to its content, while the other branch also shrinks the position line and stacks
        // both vertically in their shared parent.
        if (styles.contains(MemberViewHolderStyle.ShowEmail)) {
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameWithNickname.getLayoutParams();
            nameParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            nameParams.weight = 0;
            nameWithNickname.setLayoutParams(nameParams);
            positionWithDepartment.setGravity(Gravity.LEFT);
        } else if (styles.contains(MemberViewHolderStyle.Checkable) || styles.contains(MemberViewHolderStyle.Clickable)) {
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameWithNickname.getLayoutParams();
            nameParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            nameParams.weight = 0;
            nameWithNickname.setLayoutParams(nameParams);

            // positionWithDepartment 너비를 내용에 맞춤
            LinearLayout.LayoutParams positionParams = (LinearLayout.LayoutParams) positionWithDepartment.getLayoutParams();
            positionParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            positionParams.weight = 0;
            positionWithDepartment.setLayoutParams(positionParams);

            // positionWithDepartmentText를 왼쪽으로 정렬
            positionWithDepartment.setGravity(Gravity.LEFT);

            ((LinearLayout) nameWithNickname.getParent()).setOrientation(LinearLayout.VERTICAL);
        }

        if (styles.contains(MemberViewHolderStyle.ShowInfoIcon)) {
            showProfile.setVisibility(View.VISIBLE);
        }

        if (styles.contains(MemberViewHolderStyle.ShowDivider)) {
            bottomDivider.setVisibility(View.VISIBLE);
        }

        // The label's enabled flag records whether ChannelMemberAdmin was given;
        // updateAdminLabelVisibility reads it later.
        adminLabel.setEnabled(styles.contains(MemberViewHolderStyle.ChannelMemberAdmin));
    }

    /**
     * Clears first, then fills each field from the member; the id must parse as a long because it
     * picks the avatar color. A null member leaves the row empty.
     */
    public void bind(Member member) {
        memberId = member != null ? member.getId() : "";
        clear();
        if (member != null) {
            loadProfileImage(getProfileUri(member), Long.parseLong(member.getId()));
            setNameText(member.getName(), member.getNickname());
            setPositionText(member.getRank(), member.getDepartment(), member.getPosition());
            setStatus(member.getStatus());
            setEmailText(member.getEmailAddress());
        }
    }

    /**
     * Marks the row as the current user by adding an end drawable to the name and hiding the
     * online status, or restores both.
     */
    public void setMe(boolean me) {
        nameWithNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, me ? R.drawable.ic_me : 0, 0);
        onlineStatus.setVisibility(me ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the label only when the style allowed it and this member is an admin.
     */
    public void updateAdminLabelVisibility(boolean isAdmin) {
        adminLabel.setVisibility(adminLabel.isEnabled() && isAdmin ? View.VISIBLE : View.GONE);
    }

    public void bindWithKeyword(Member member, String keyword) {
        bind(member);
        highlightKeyword(keyword);
    }

    /**
     * The keyword is compared with memberId to decide swipe, so a row whose id matches it
     * case-insensitively cannot be swiped away; mode controls the top divider.
     */
    public void bindWithKeywordAndTopDivider(Member member, String keyword, boolean mode) {
        bind(member);
        updateSwipeForMember(keyword);
        setTopDividerVisible(mode);
    }

    /**
     * The listener is detached before setChecked so restoring a recycled row's state does not fire
     * an earlier listener. When enabled, tapping anywhere in the member layout toggles the box and
     * so also reaches the new listener.
     */
    public void setCheckState(boolean checked, boolean checkboxEnabled, CompoundButton.OnCheckedChangeListener listener) {
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(checked);
        checkbox.setEnabled(checkboxEnabled);
        checkbox.setOnCheckedChangeListener(listener);
        if (checkboxEnabled) {
            memberLayout.setOnClickListener(this::toggleCheckBox);
        } else {
            memberLayout.setOnClickListener(null);
        }
    }

    private void toggleCheckBox(View view) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    public void setOnProfileClickListener(View.OnClickListener listener) {
        showProfile.setOnClickListener(listener);
    }

    private void highlightKeyword(String keyword) {
        highlightText(nameWithNickname, keyword);
        highlightText(positionWithDepartment, keyword);
        highlightText(email, keyword);
    }

    /**
     * Swipe stays off for non-removable rows; for removable ones it is off only when phoneMyId
     * equals memberId, ignoring case.
     */
    private void updateSwipeForMember(String phoneMyId) {
        if (removable) {
            boolean isMe = phoneMyId != null && memberId.equalsIgnoreCase(phoneMyId);
            swipeLayout.setSwipeEnabled(!isMe);
        } else {
            swipeLayout.setSwipeEnabled(false);
        }
    }

    private void setTopDividerVisible(boolean topDividerVisible) {
        topDivider.setVisibility(topDividerVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The color index is id mod 12; for example, id 27 gives index 3. The colored circle goes
     * behind the picture only on load failure, together with a placeholder, or on success for
     * android.resource URIs.
     */
    private void loadProfileImage(final Uri uri, long id) {
        final Context context = itemView.getContext();
        final int colorIndex = (int) (id % 12L);
        final GradientDrawable background = createCircleBackground(context, AvatarColors.getRandomColors(context)[colorIndex]);

        bgCircle.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_circle_line_shape));

        ImageLoader2.loadUriTransformed(uri, itemPic, new ImageTransformation(), new Callback() {
            @Override
            public void onSuccess() {
                if ("android.resource".equals(uri.getScheme())) {
                    itemPic.setBackground(background);
                }
            }

            @Override
            public void onError(Exception e) {
                itemPic.setBackground(background);
                itemPic.setImageResource(R.drawable.ic_nothumbnail);
            }
        });
    }

    /**
     * mutate gives this drawable its own state so setColor does not recolor other users of the
     * same shape resource.
     */
    private GradientDrawable createCircleBackground(Context context, int backgroundColor) {
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.profile_circle_round_shape).mutate();
        drawable.setColor(backgroundColor);
        return drawable;
    }

    /**
     * An empty profile path falls back to a Gravatar URI built from the email; otherwise the path
     * is appended to the HTTP client's base URL.
     */
    private Uri getProfileUri(Member member) {
        if (StringUtils.isEmpty(member.getProfileImage())) {
            return GravatarUrl.gravatarUri(member.getEmailAddress());
        } else {
            return Uri.parse(HttpClientFactory.getBaseUrl() + member.getProfileImage());
        }
    }

    /**
     * For example, name Kim with nickname K gives Kim [K], with the color span covering indices 3
     * to 7, which is the bracketed part and its leading space.
     */
    private void setNameText(String name, String nickname) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(TextUtils.isEmpty(name) ? "" : name);

        if (!TextUtils.isEmpty(nickname)) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.d_2));
            int start = ssb.length();
            ssb.append(" [").append(nickname).append("]");
            ssb.setSpan(fcs, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        nameWithNickname.setText(ssb);
    }

    /**
     * Joins rank and department/position with a middle dot; for example, Manager, Sales and Lead
     * give Manager·Sales/Lead, and a missing part drops its separator.
     */
    private void setPositionText(String rank, String department, String position) {
        String departmentPosition = joinPosition(department, position);

        if (hidePosition || (TextUtils.isEmpty(rank) && TextUtils.isEmpty(departmentPosition))) {
            positionWithDepartment.setVisibility(View.GONE);
        } else {
            positionWithDepartment.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(rank) || TextUtils.isEmpty(departmentPosition)) {
                if (TextUtils.isEmpty(rank)) {
                    positionWithDepartment.setText(departmentPosition);
                } else if (TextUtils.isEmpty(departmentPosition)) {
                    positionWithDepartment.setText(rank);
                }
            } else {
                positionWithDepartment.setText(rank + "·" + departmentPosition);
            }
        }
    }

    /**
     * Returns department/position when both are set, department alone when only it is set, and
     * position otherwise.
     */
    private String joinPosition(String department, String position) {
        return TextUtils.isEmpty(department) || TextUtils.isEmpty(position) ? TextUtils.isEmpty(department) ? position : (TextUtils.isEmpty(position) ? department : "")
                : department + "/" + position;
    }

    private void setEmailText(String email) {
        this.email.setText(email);
    }

    /**
     * Skips empty views and empty keywords; otherwise HighlightUtil restyles the view's current
     * text around the keyword using the d_1 and b_3 color resources.
     */
    private void highlightText(TextView textView, String keyword) {
        if (textView != null && !TextUtils.isEmpty(textView.getText()) && !TextUtils.isEmpty(keyword)) {
            HighlightUtil.highlightText(textView, textView.getText().toString(), R.color.d_1, R.color.b_3, keyword);
        }
    }

    /**
     * Any status other than ACTIVE, AWAY and BUSY shows the offline icon.
     */
    public void setStatus(MemberStatus status) {
        switch (status) {
            case ACTIVE:
                onlineStatus.setImageResource(R.drawable.status_online);
                break;
            case AWAY:
                onlineStatus.setImageResource(R.drawable.status_away);
                break;
            case BUSY:
                onlineStatus.setImageResource(R.drawable.status_busy);
                break;
            default:
                onlineStatus.setImageResource(R.drawable.status_offline);
        }
    }

    /**
     * Resets each view that bind fills, so recycled rows keep no earlier image, text or status.
     */
    private void clear() {
        itemPic.setImageDrawable(null);
        itemPic.setBackground(null);
        nameWithNickname.setText(null);
        email.setText(null);
        positionWithDepartment.setText(null);
        onlineStatus.setImageDrawable(null);
        bgCircle.setBackground(null);
    }
}
