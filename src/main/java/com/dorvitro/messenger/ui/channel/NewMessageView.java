/*
 * Shows a banner for the latest incoming message: the sender name, a preview line with mentions
 * rendered, and a click listener. show picks the preview text by message type through
 * getPreviewText. It fades the banner in only when the banner was hidden. hideWithAnimation fades
 * the banner out, sets it to GONE, and then posts the caller's callback.
 */
package com.dorvitro.messenger.ui.channel;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageContentForward;
import com.dorvitro.messenger.entity.message.MessageContentReply;
import com.dorvitro.messenger.entity.message.MessageContentText;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.util.markdown.MentionSpanner;
import com.dorvitro.messenger.util.ui.MessageUtil;

public class NewMessageView extends LinearLayout {

    private TextView messageView;
    private TextView senderView;

    public NewMessageView(Context context) {
        super(context);
        init(context);
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_new_message, this, true);
        messageView = (TextView) findViewById(R.id.text_scroll_lock_msg);
        senderView = (TextView) findViewById(R.id.text_scroll_lock_sender);
    }

    public void show(Message msg, View.OnClickListener listener) {
        final String senderName = Mapper.getSenderName(msg);
        final String text = getPreviewText(msg);

        // The banner animates only when it goes from GONE to visible. On API 19 and later it must
        // also be attached to a window, since isAttachedToWindow exists only from there. Older
        // versions animate without that check.
        boolean animate = getVisibility() == GONE;
        if (animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animate = isAttachedToWindow();
        }

        // Displays as "name : " in front of the preview text.
        senderView.setText(senderName + " : ");
        // Mentions are rendered at the message TextView's own text size in pixels.
        Spannable renderedMessage = MentionSpanner.renderMentions(getContext(),
                text, messageView.getTextSize());
        messageView.setText(renderedMessage);
        setOnClickListener(listener);
        setVisibility(VISIBLE);

        if (animate) startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fadein_up_animation));
    }

    /**
     * STICKER and FILE get a generic received-message string, and SYSTEM and VOIP are formatted
     * through MessageUtil. FORWARD shows the forwarded text only when the forwarded content is
     * MessageContentText and its type is neither FILE nor STICKER; otherwise it shows the generic
     * string inside the forward format. REPLY shows the reply's message only when its current type
     * is TEXT. Every other type uses the raw text.
     */
    private String getPreviewText(Message msg) {
        String text;
        switch (msg.getType()) {
            case STICKER:
            case FILE:
                text = getContext().getString(R.string.msg_recv_push);
                break;
            case SYSTEM:
                text = MessageUtil.getSystemMessage(getContext(),
                        msg.getSentAt(), msg.getText());
                break;
            case VOIP:
                text = MessageUtil.getVoipCallMessage(getContext(), msg.getText());
                break;
            case FORWARD:
                // FORWARD messages are expected to carry MessageContentForward. Any other content
                // class throws ClassCastException here, and the REPLY branch has the same rule.
                MessageContentForward content = (MessageContentForward) msg.getContent();
                MessageType forwardedType = content.getForwardedMessageType();
                if (forwardedType == MessageType.FILE || forwardedType == MessageType.STICKER ||
                        !(content.getForwardedMessageContent() instanceof MessageContentText)) {
                    text = getContext().getString(R.string.forward_message_format,
                            getContext().getString(R.string.msg_recv_push));
                }
                else {
                    text = getContext().getString(R.string.forward_message_format,
                            content.getForwardedText());
                }
                break;
            case REPLY:
                MessageContentReply replyContent = (MessageContentReply) msg.getContent();
                if (replyContent.getCurrentMessageType() == MessageType.TEXT) {
                    text = getContext().getString(R.string.reply_message_format, replyContent.getMessage());
                }
                else {
                    text = getContext().getString(R.string.reply_message_format,
                            getContext().getString(R.string.msg_recv_push));
                }
                break;
            default:
                text = msg.getText();
                break;
        }
        return text;
    }

    /**
     * GONE is set in onAnimationEnd so the view stays visible while it fades. postProcess is
     * posted to the view's queue instead of being run inside the animation callback.
     */
    public void hideWithAnimation(Runnable postProcess) {
        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_down_animation);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                post(postProcess);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim);
    }
}
