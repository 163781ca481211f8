/*
 * Extends the text-message holder to show forwarded messages. A title row carrying the source
 * channel name sits above a MessageForwardView, and both are installed once as the base layout's
 * message views. The parent's bind chooses bindSentMessage or bindFailedMessage. Both of these go
 * through bindForward, which reads the forward content from the bound message and fills the title,
 * body, translations and forwarded attachments.
 */
package com.dorvitro.messenger.ui.channel.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.ui.channel.adapter.OnMessageEventListener;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageForwardView;
import com.dorvitro.messenger.util.common.EmojiUtil;

import java.util.Arrays;

public class ForwardMessageViewHolder extends TextMessageViewHolder {
    private MessageForwardView forwardView;
    private TextView titleView;

    /**
     * The parent keeps myMemberId to decide whether a sent message belongs to the user.
     */
    public static ForwardMessageViewHolder createForward(ViewGroup parent, String myMemberId, OnMessageEventListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_channel_log_type_common, parent, false);
        return new ForwardMessageViewHolder(view, myMemberId, listener);
    }

    private ForwardMessageViewHolder(View itemView, String myMemberId, OnMessageEventListener listener) {
        super(itemView, myMemberId, listener);
        Context context = itemView.getContext();

        View title = createTitleView(context);
        forwardView = new MessageForwardView(context);
        forwardView.setOnLongClickListener(this::onForwardLongClick);

        // The two views are set once here; each later bind only updates their contents.
        baseLayout.setMessageView(Arrays.asList(title, forwardView));
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private boolean onForwardLongClick(View v) {
        listener.onMessageClicked(message);

        return true;
    }

    // message forwarded title
    private View createTitleView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_forward_title, null, false);
        // Keeps the inner TextView for binding, while the inflated wrapper is what goes into the
        // layout.
        titleView = view.findViewById(R.id.forward_title);
        titleView.setBackgroundResource(viewType);
        return view;
    }

    @Override
    protected void bindSentMessage(boolean isMine) {
        // Sent forwards use normal styling. isMine comes from the parent comparing the sender id
        // with myMemberId.
        bindForward(false, isMine);
    }

    @Override
    void bindFailedMessage(String text, boolean isFailed) {
        // Unsent forwards use placeholder styling and are always treated as the user's own.
        bindForward(true, true);

        if (isFailed) {
            // A failed send resets the sending status rather than showing a reason.
            baseLayout.resetSendingStatus();
        }
    }

    // bind forward
    private void bindForward(boolean isPlaceholder, boolean isMine) {
        // The cast throws ClassCastException if the content is not a MessageContentForward.
        MessageContentForward messageForward = (MessageContentForward) message.getContent();

        bindForwardTitle(messageForward, isPlaceholder);
        bindForwardContent(itemView.getContext(), messageForward, isPlaceholder, isMine);
    }

    private void bindForwardTitle(MessageContentForward messageForward, boolean isPlaceholder) {
        String channelTitle = messageForward.getChannelTitle();
        // With no channel title, the title view's text is cleared.
        if (TextUtils.isEmpty(channelTitle)) {
            titleView.setText(null);
            return;
        }

        String emojiTitle = EmojiUtil.toEmoji(channelTitle);
        titleView.setText(emojiTitle);
        // viewType is the value stored by the parent's bind, so the background follows the current
        // row type.
        titleView.setBackgroundResource(viewType);
        // Placeholder (unsent) titles use the color_666666 resource, and sent ones use d_1.
        int contentTextColor = ContextCompat.getColor(itemView.getContext(), isPlaceholder ? R.color.color_666666 : R.color.d_1);
        titleView.setTextColor(contentTextColor);
    }

    // message forwarded body
    private void bindForwardContent(Context context, MessageContentForward messageForward, boolean isPlaceholder, boolean isMine) {
        // tenantId and lang come from the parent's setters and stay null if those setters were
        // never called.
        forwardView.setContent(messageForward, isMine, isPlaceholder, tenantId, fileListener);
        // Translations come from the forwarding message's own attachments, while the attachment
        // rows come from the forwarded content.
        forwardView.setTranslations(message.getAttachments(), lang, isMine);
        addAttachments(context, messageForward.getForwardedAttachments());
    }
}
