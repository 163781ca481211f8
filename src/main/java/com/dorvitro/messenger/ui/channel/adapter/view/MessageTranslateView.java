/*
 * Holds a translated line of text, with an optional reply prefix, and measures how wide it wants
 * to be. measureTranslation fills in the text and background, measures with no size limit and
 * returns the natural width, so a caller can size a message bubble before layout.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.message.MessageType;

public class MessageTranslateView extends LinearLayout {
    private View replyPrefix;
    private TextView translationText;

    public MessageTranslateView(Context context) {
        super(context);
        init(context);
    }

    public MessageTranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageTranslateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.customview_translate, this, true);
        replyPrefix = findViewById(R.id.reply_prefix);
        translationText = findViewById(R.id.translation);
    }

    public int measureTranslation(String translation, int resId, MessageType type) {
        if (type == MessageType.REPLY) {
            // The reply prefix is only ever made visible here; for other types its current
            // visibility is left as is.
            replyPrefix.setVisibility(View.VISIBLE);
        }
        // As in MessageTextBuilder, spaces become non-breaking spaces so the line does not wrap at
        // them.
        String targetString = translation.replace(" ", "\u00a0");
        translationText.setText(targetString);

        setBackgroundResource(resId);
        // UNSPECIFIED in both directions lets the view take its full content size, so the returned
        // width is not limited by any parent.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return getMeasuredWidth();
    }

    public void setTranslateViewBottomPadding(int paddingDp) {
        // The value is passed unchanged to setPadding, which takes pixels, and only the bottom
        // side changes.
        translationText.setPadding(
            translationText.getPaddingLeft(),
            translationText.getPaddingTop(),
            translationText.getPaddingRight(),
            paddingDp
        );
    }
}
