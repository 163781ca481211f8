/*
 * Renders the original message inside a forward bubble: a sender line plus one of a sticker, a
 * file attachment or text views, with optional translations appended under the text. setContent
 * picks the content kind from the forwarded message type, unwrapping replies by content class.
 * Each binder shows its own child, hides the other two and widens the root layout to the content's
 * natural width. setTranslations appends to the text container without clearing it, so calling it
 * after setContent puts translations below the text.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.message.MessageContent;
import com.dorvitro.messenger.entity.message.MessageContentFile;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentSticker;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.util.common.MediaUtil;

import java.util.List;

public class MessageForwardView extends LinearLayout {

    private View rootLayout;
    private MessageBaseSender senderView;
    private MessageStickerView stickerView;
    private MessageFileView fileView;
    private LinearLayout textContainer;

    public MessageForwardView(Context context) {
        super(context);
        init(context);
    }

    public MessageForwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageForwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_forward, this, true);

        rootLayout = findViewById(R.id.forward_root_layout);
        stickerView = findViewById(R.id.original_sticker);
        fileView = findViewById(R.id.original_file);
        textContainer = findViewById(R.id.original_text_container);
        senderView = findViewById(R.id.original_message_sender);
        senderView.setOriginalLogSenderStyle();
    }

    /**
     * The background depends on which side sent the forward. A forwarded reply is routed by its
     * content's class: stickers and files get their own views and anything else becomes text, as
     * do all other message types.
     */
    public void setContent(MessageContentForward messageContentForward,
                           boolean isFromMe,
                           boolean isSelected,
                           String channelId,
                           MessageFileView.FileActionListener onFileFileClick) {
        rootLayout.setBackgroundResource(isFromMe ? R.drawable.original_messsage_background : R.drawable.original_messsage_background_for_other);

        String senderId = messageContentForward.getForwardedMessageSenderId();
        senderView.setSender(Mapper.getMemberName(senderId), Mapper.getSenderNickName(senderId), false, false);

        MessageType messageType = messageContentForward.getForwardedMessageType();
        MessageContent messageContent = messageContentForward.getForwardedMessageContent();

        if (messageType == MessageType.STICKER) {
            setSticker(messageContent);
        } else if (messageType == MessageType.FILE && messageContent instanceof MessageContentFile) {
            bindFile((MessageContentFile) messageContent, onFileFileClick);
        } else if (messageType == MessageType.REPLY) {
            //회신메시지에 대한 전달인 경우
            if (messageContent instanceof MessageContentSticker) setSticker(messageContent);
            else if (messageContent instanceof MessageContentFile)  bindFile((MessageContentFile) messageContent, onFileFileClick);
            else {
                bindText(messageContent, isSelected, channelId);
            }
        } else {
            bindText(messageContent, isSelected, channelId);
        }
    }

    private void setSticker(MessageContent messageContent) {
        // The sticker is looked up through the domain service using the message's raw text.
        Sticker sticker = ServiceRegistry.getDomainService().getSticker(messageContent.getRawText());

        stickerView.setVisibility(View.VISIBLE);
        stickerView.setSticker(sticker);
        // measure(0, 0) passes unspecified size specs, so the measured width is the sticker's
        // natural width, which becomes the bubble's minimum.
        stickerView.measure(0, 0);
        setRootLayoutMinWidth(stickerView.getMeasuredWidth());

        fileView.setVisibility(View.GONE);
        textContainer.removeAllViews();
        textContainer.setVisibility(View.GONE);
    }

    /**
     * Zero padding fits the file row flush inside the bubble; the listener is read only when
     * clicks arrive, so setting it after binding still takes effect.
     */
    private void bindFile(MessageContentFile messageContentFile, MessageFileView.FileActionListener onFileFileClick) {
        fileView.bindAttachFile(messageContentFile.getFile());
        fileView.resetFileInfoPadding();

        fileView.setOnClickListener(onFileFileClick);
        fileView.setVisibility(View.VISIBLE);
        fileView.measure(0, 0);
        setRootLayoutMinWidth(fileView.getMeasuredWidth());

        stickerView.setVisibility(View.GONE);
        textContainer.removeAllViews();
        textContainer.setVisibility(View.GONE);
    }

    private void bindText(MessageContent messageContent, boolean isSelected, String channelId) {
        List<View> views = new MessageTextBuilder(getContext(), messageContent.getRawText(), channelId)
                .setRawText(true)
                .setBackgroundResId(0)
                .setSelectedState(isSelected)
                .build();

        // With no text views, all three content areas are hidden and the minimum width is left as
        // it was.
        if (views == null || views.isEmpty()) {
            textContainer.removeAllViews();
            textContainer.setVisibility(View.GONE);
            stickerView.setVisibility(View.GONE);
            fileView.setVisibility(View.GONE);
            return;
        }

        textContainer.removeAllViews();
        int textContainerMargin = (int)getContext().getResources().getDimension(R.dimen.forward_message_default_padding);
        int maxWidth = 0;

        // Each view gets its horizontal padding before measuring, so the widest padded view sets
        // the minimum width.
        for (View view : views) {
            view.setPadding(textContainerMargin, 0, textContainerMargin, 0);
            view.measure(0, 0);
            maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            textContainer.addView(view);
        }

        setRootLayoutMinWidth(maxWidth);
        // A long press on the text is passed on to this view's own long-click handling.
        textContainer.setOnLongClickListener(view -> onTextLongClick(view));

        textContainer.setVisibility(View.VISIBLE);
        stickerView.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
    }

    private boolean onTextLongClick(View view) {
        return performLongClick();
    }

    /**
     * Adds one view per usable translation. An entry must be of the translate type and have a
     * language; for others' messages only the one matching translationLang is kept, while for own
     * messages any language is kept. Null or empty lists do nothing.
     */
    public void setTranslations(List<Attachment> translations, String translationLang, boolean isFromMe) {
        if (translations == null || translations.isEmpty()) return;

        Attachment firstTranslation = translations.get(0);
        Attachment lastTranslation = translations.get(translations.size() - 1);

        int maxWidth = 0;
        // Background colour chosen by sender side and passed to each translation when it is
        // measured.
        int selected = isFromMe ? R.color.original_message_bg_for_me : R.color.original_message_bg_for_other;
        for (Attachment translation : translations) {
            if (translation == null || translation.getType() == null || !translation.getType().equals(Attachment.Type.translate)) continue;
            if (translation.getLang() == null || translationLang == null) continue;
            if (!isFromMe && !translation.getLang().equals(translationLang)) continue;

           MessageTranslateView translationView = new MessageTranslateView(getContext());
           maxWidth = Math.max(maxWidth, translationView.measureTranslation(translation.getText().trim(), selected, MessageType.FORWARD));

           // First and last are matched by reference to the list's ends, so the 8 dp top padding
           // and zero bottom padding apply only when those entries pass the filters.
           if (translation == firstTranslation) {
                 translationView.setPadding(
                        translationView.getPaddingLeft(),
                        MediaUtil.dpToPx(8f),
                        translationView.getPaddingRight(),
                        translationView.getPaddingBottom());
            }

            if (translation == lastTranslation) {
                translationView.setTranslateViewBottomPadding(0);
            }
            textContainer.addView(translationView);
        }
        setRootLayoutMinWidth(maxWidth);
        // The container is shown if text or any translation was added to it.
        textContainer.setVisibility(textContainer.getChildCount() > 0 ? VISIBLE : GONE);

    }

    /**
     * Zero widths are ignored, so an earlier minimum stays in place.
     */
    private void setRootLayoutMinWidth(int width) {
        if (width != 0) rootLayout.setMinimumWidth(width);
    }
}
