/*
 * Renders one message search result in a RecyclerView row: create inflates the row layout, the
 * constructor caches its child views, and bind fills them from a SearchedMessage. bind sets the
 * body text (highlighted when the result carries highlights), the sender name and avatar, the
 * channel name and the formatted send time, then attaches the caller's click listener to the whole
 * row. No state is kept between binds, so every view is rewritten on each bind and a recycled
 * holder shows nothing from its earlier row.
 */
package com.dorvitro.messenger.ui.search.core.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.SearchedMessage;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseProfileView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseSender;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.ui.HighlightUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SearchedMessageViewHolder extends RecyclerView.ViewHolder {

    private MessageBaseProfileView profileView;
    private MessageBaseSender senderView;
    private TextView contentView;
    private TextView channelView;
    private TextView timeView;

    public static SearchedMessageViewHolder create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_searched_message, parent, false);
        return new SearchedMessageViewHolder(view);
    }

    public SearchedMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        this.profileView = itemView.findViewById(R.id.profile_image_view);
        this.senderView = itemView.findViewById(R.id.sender_view);
        this.contentView = itemView.findViewById(R.id.message_content);
        this.channelView = itemView.findViewById(R.id.message_channel);
        this.timeView = itemView.findViewById(R.id.message_time);
    }

    public void bind(SearchedMessage message, View.OnClickListener listener) {
        bindContent(message);
        bindSender(message);
        channelView.setText(message.getChannelName());
        setSentDate(new Date(message.getTimestamp()));
        setClickListener(listener);
    }

    private void bindContent(SearchedMessage message) {
        // Only the first highlight fragment is shown; a null or empty highlight list falls back to
        // the plain message text.
        if (message.getHighlights() != null && !message.getHighlights().isEmpty()) {
            HighlightUtil.setStrongHighlightText(contentView, message.getHighlights().get(0));
        } else {
            contentView.setText(message.getMessage());
        }
    }

    private void bindSender(SearchedMessage message) {
        senderView.setSender(message.getName(), message.getNickname(), message.isBot(), false);
        // Bots skip the URL resolution below and pass their custom icon URL straight through, even
        // when it is empty.
        if (message.isBot()) {
            profileView.setBotProfileImage(message.getCustomIconUrl());
            return;
        }
        String profileImageUrl = resolveProfileImageUrl(
                message.getCustomIconUrl(),
                message.getMemberProfileImageUrl(),
                message.getMemberEmail()
        );
        profileView.setProfileImage(profileImageUrl, message.getMemberId());
    }

    /**
     * Picks the avatar in priority order: a non-empty custom icon URL as is, else the member's
     * profile image path appended to the HTTP base URL (a path "/p/1.png" becomes the base URL
     * followed by "/p/1.png"), else a Gravatar URI built from the member's email.
     */
    private String resolveProfileImageUrl(String customIconUrl, String memberProfileImageUrl, String memberEmail) {
        if (StringUtils.isNotEmpty(customIconUrl)) {
            return customIconUrl;
        }
        if (StringUtils.isNotEmpty(memberProfileImageUrl)) {
            return HttpClientFactory.getBaseUrl() + memberProfileImageUrl;
        }
        return GravatarUrl.gravatarUri(memberEmail).toString();
    }

    private void setSentDate(final Date sentDate) {
        // The pattern comes from a string resource, so each translation controls the date layout;
        // the timestamp is read as milliseconds since the epoch, as Date(long) expects.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(itemView.getContext().getString(R.string.searched_message_date_format), Locale.getDefault());
        String sendTime = dateFormatter.format(sentDate);
        timeView.setText(sendTime);
    }

    private void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
