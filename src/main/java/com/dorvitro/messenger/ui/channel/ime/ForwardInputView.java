/*
 * Shows a preview of a message that is about to be forwarded. setTitle fills the header line.
 * setForwardMessage stores the ForwardMessage and renders its channel title, sender name and a
 * body chosen by the mapped message type: text, text plus a file thumbnail or icon, or a sticker.
 * The stored message is what getForwardMessage returns until the close button clears it, so a null
 * result means no forward is pending. init inflates the layout in every constructor before any
 * setter runs, because all view fields are looked up from it.
 */
package com.dorvitro.messenger.ui.channel.ime;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.ui.channel.ForwardMessage;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageStickerView;
import com.dorvitro.messenger.ui.channel.adapter.view.MessageTextBuilder;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.ui.FileIconUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ForwardInputView extends ConstraintLayout {

    private TextView topTextView;
    private TextView channelNameView;
    private TextView senderNameView;
    private View closeButton;

    private ImageView imagePreview;
    private MessageStickerView stickerView;
    private LinearLayout messageContainer;

    /**
     * Set by setForwardMessage and reset to null by dismissForward when the close button is
     * clicked.
     */
    private ForwardMessage forwardMessage;

    public ForwardInputView(Context context) {
        super(context);
        init(context);
    }

    public ForwardInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ForwardInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates with attachToRoot true so the child views belong to this layout and findViewById
     * can locate them.
     */
    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_forward_preview, this, true);
        topTextView = findViewById(R.id.forward_preview_top_text);
        channelNameView = findViewById(R.id.forward_channel_name_text_view);
        senderNameView = findViewById(R.id.forward_sender_name_text_view);
        closeButton = findViewById(R.id.forward_message_close_button);

        imagePreview = findViewById(R.id.forward_image_preview);
        stickerView = findViewById(R.id.forward_sticker_view);
        messageContainer = findViewById(R.id.forward_message_container);
    }

    public void setTitle(String title) {
        topTextView.setText(getContext().getString(R.string.forward_message_to_channel, title));
    }

    public void setForwardMessage(final ForwardMessage forwardMessage, final String currentUserId) {
        this.forwardMessage = forwardMessage;

        final ForwardMessage.Log log = forwardMessage.getLog();
        channelNameView.setText(forwardMessage.getChannelTitle());
        senderNameView.setText(log.getSenderName());

        // Hides the image and sticker views and empties the text container first, so a body from
        // an earlier call does not linger when the message type changes.
        imagePreview.setVisibility(GONE);
        stickerView.setVisibility(GONE);
        messageContainer.removeAllViews();

        // FILE renders both the text and a file preview, STICKER treats the log text as a sticker
        // id, and every other type falls back to a text preview.
        switch (Mapper.convertMessageType(log.getType())) {
            case FILE:
                renderTextPreview(log, currentUserId);
                renderFilePreview(log);
                break;
            case STICKER:
                renderStickerPreview(log.getText());
                break;
            default:
                renderTextPreview(log, currentUserId);
                break;
        }
    }

    public void setCloseButtonListener(final OnClickListener listener) {
        // The wrapper clears forwardMessage before the caller's listener runs, so inside that
        // listener getForwardMessage already returns null.
        closeButton.setOnClickListener(v -> dismissForward(listener, v));
    }

    private void dismissForward(final OnClickListener listener, final View view) {
        this.forwardMessage = null;
        listener.onClick(view);
    }

    public ForwardMessage getForwardMessage() {
        return forwardMessage;
    }

    private void renderTextPreview(final ForwardMessage.Log log, final String currentUserId) {
        List<View> viewList = new MessageTextBuilder(getContext(), log.getText(), currentUserId)
                .setBackgroundResId(0)
                .build();

        // Clears the container again so it holds only the views built by this call, whichever path
        // called it.
        messageContainer.removeAllViews();
        for (View view : viewList) {
            // Only TextView results are restyled (no padding, 15sp, fixed colour, at most three
            // lines ending in an ellipsis); other views are added unchanged.
            if (view instanceof TextView) {
                view.setPadding(0, 0, 0, 0);
                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                textView.setMaxLines(3);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            messageContainer.addView(view);
            // Runs inside the loop, so an empty list from the builder leaves the container's
            // visibility as it was.
            messageContainer.setVisibility(VISIBLE);
        }
    }

    private void renderFilePreview(final ForwardMessage.Log log) {
        // Returns when the file id is null or empty, which leaves imagePreview hidden.
        if (!StringUtils.isNotEmpty(log.getFileId())) {
            return;
        }

        imagePreview.setVisibility(VISIBLE);

        String mimeType = log.getMimeType();
        // Keeps the part before the first slash, e.g. "image/png" gives "image"; a null mime type
        // gives an empty string and so takes the icon branch.
        String fileType = mimeType == null ? "" : mimeType.split("/")[0];
        if ("image".equals(fileType)) {
            // Requests the thumbnail variant from the channel file endpoint and shows the generic
            // image icon if loading fails.
            ImageLoader2.loadWithErrorResource(
                    String.format(
                            "%s/messenger/v1/api/channel/%s/file/%s?isThumb=true",
                            HttpClientFactory.getBaseUrl(), log.getChannelId(), log.getFileId()
                    ),
                    imagePreview,
                    R.drawable.ic_file_image
            );
        } else {
            // The icon is chosen from the log text, not from the mime type.
            int fileIconResId = FileIconUtil.getFileIconRes(log.getText());
            imagePreview.setImageResource(fileIconResId);
        }
    }

    private void renderStickerPreview(final String stickerId) {
        stickerView.setVisibility(VISIBLE);
        // Looks the sticker up by id from the domain service before binding it.
        Sticker sticker = ServiceRegistry.getDomainService().getSticker(stickerId);
        stickerView.setSticker(sticker);
    }

}
