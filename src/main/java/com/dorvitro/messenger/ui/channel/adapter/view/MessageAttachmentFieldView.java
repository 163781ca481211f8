/*
 * Shows one or two attachment fields as title/value pairs in a single row. init inflates the
 * layout into this view and finds the title and value views for the first field and for a second
 * "next" section. setField(field) fills the first pair and hides the next section. setField(field,
 * nextField) does the same, then shows and fills the next section. Values go through emoji
 * conversion and mention rendering before they are displayed.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.CommandField;
import com.dorvitro.messenger.util.common.EmojiUtil;
import com.dorvitro.messenger.util.markdown.MentionSpanner;

public class MessageAttachmentFieldView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private View nextFieldLayout;
    private TextView nextTitleView;
    private TextView nextValueView;

    public MessageAttachmentFieldView(Context context) {
        super(context);
        init(context);
    }

    public MessageAttachmentFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageAttachmentFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_attachment_field, this, true);

        nextFieldLayout = findViewById(R.id.next_field_layout);

        titleView = findViewById(R.id.title);
        nextTitleView = findViewById(R.id.next_title);

        valueView = findViewById(R.id.value);
        nextValueView = findViewById(R.id.next_value);
    }

    public void setField(CommandField field) {
        // The second section starts out hidden; the two-field overload shows it again after
        // calling this.
        nextFieldLayout.setVisibility(View.GONE);

        // An empty title or value hides that TextView instead of leaving a blank line.
        if (TextUtils.isEmpty(field.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(field.getTitle());
            titleView.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(field.getValue())) {
            valueView.setVisibility(GONE);
        } else {
            setMarkdownText(valueView, field.getValue());
            valueView.setVisibility(VISIBLE);
        }
    }

    /**
     * nextField must not be null, or getTitle throws; MessageAttachmentView calls this only with a
     * non-null short field.
     */
    public void setField(CommandField field, CommandField nextField) {
        setField(field);
        nextFieldLayout.setVisibility(VISIBLE);

        if (TextUtils.isEmpty(nextField.getTitle())) {
            nextTitleView.setVisibility(GONE);
        } else {
            nextTitleView.setText(nextField.getTitle());
            nextTitleView.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(nextField.getValue())) {
            nextValueView.setVisibility(GONE);
        } else {
            setMarkdownText(nextValueView, nextField.getValue());
            nextValueView.setVisibility(VISIBLE);
        }
    }

    private void setMarkdownText(TextView textView, String text) {
        // Emoji conversion comes first, so the mention renderer works on the text that is actually
        // shown.
        String emojiText = EmojiUtil.toEmoji(text);
        Spannable markedupText = MentionSpanner.renderHtmlMentions(getContext(), emojiText, textView.getTextSize());

        URLSpan[] urls = markedupText.getSpans(0, markedupText.length(), URLSpan.class);
        if (urls != null) {
            // LinkMovementMethod makes the URL spans in the rendered value respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(markedupText);
    }
}
