/*
 * Renders a gathered link message as a read-only chat row showing the sender's avatar and name,
 * send time, message text, channel title and an attachment preview. Views are looked up once in
 * the constructor, and the attachment view's header and guide line are turned off there. bind then
 * fills every view from one GatheredMessage and hides the attachment view when the message has
 * none.
 */
package com.dorvitro.messenger.ui.search.a.holder;

import android.view.View;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageAttachmentView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseProfileView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageBaseSender;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LinkGatherViewHolder extends GatherViewHolder {

    /**
     * The pattern gives year.month.day. followed by the locale's AM/PM marker, an unpadded 12-hour
     * hour and two-digit minutes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.M.d. a h:mm", Locale.getDefault());

    private final MessageBaseProfileView profileView;
    private final MessageBaseSender senderView;
    private final TextView sentTimeView;
    private final TextView contentView;
    private final MessageAttachmentView attachmentView;
    private final TextView channelTitleView;

    public LinkGatherViewHolder(View itemView) {
        super(itemView);

        profileView = itemView.findViewById(R.id.link_profile_image_view);
        senderView = itemView.findViewById(R.id.link_sender_view);
        sentTimeView = itemView.findViewById(R.id.link_sent_time_view);
        contentView = itemView.findViewById(R.id.link_content_text_view);
        attachmentView = itemView.findViewById(R.id.link_attachment_view);
        channelTitleView = itemView.findViewById(R.id.link_channel_title_text_view);

        // In this list the attachment preview has no header and a zero-width guide line, and the
        // constructor sets this once for the holder's whole life.
        attachmentView.setHeaderContainerVisibility(View.GONE);
        attachmentView.setGuideLineWidth(0);

    }

    @Override
    public void bind(GatheredMessage message) {
        // Binding runs again whenever a row is recycled, so every view is set on each call and no
        // data from a previous message stays on screen.
        profileView.setProfileImage(message.getProfileUrl(), message.getSenderId());
        senderView.setSender(message.getSenderName(), message.getSenderNickName(), false, message.isPrivateMessage());
        sentTimeView.setText(dateFormat.format(message.getSentAt()));
        contentView.setText(message.getText());
        channelTitleView.setText(message.getChannelTitle());

        bindAttachment(message.getAttachment());
    }

    private void bindAttachment(Attachment attachment) {
        if (attachment == null) {
            attachmentView.setVisibility(View.GONE);
        } else {
            attachmentView.setVisibility(View.VISIBLE);
            // 첨부 클릭 이벤트 발생시키지 않음
            attachmentView.setAttachment(attachment, null);
        }
    }

}
