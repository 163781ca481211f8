package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The lines above a message row: the date when the day changes from the previous message, and
 * the "new messages" line above the first message the reader has not read yet.
 */
public class MessageDividerView extends LinearLayout {
    private View dateLayout;
    private TextView dateText;
    private View newMessageLayout;

    public MessageDividerView(Context context) {
        super(context);
        init(context);
    }

    public MessageDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageDividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_message_divider, this, true);
        dateLayout = findViewById(R.id.message_divider_date_layout);
        dateText = findViewById(R.id.message_divider_date);
        newMessageLayout = findViewById(R.id.message_divider_new_message);
    }

    /**
     * The date shows when the message is the first of its day: there is no previous message, or
     * the previous one was sent on another calendar day. A message without a date shows none.
     *
     * @param seq        seq of the message the divider belongs to
     * @param prevSentAt sent date of the message before it, null for the first one
     * @param sentAt     sent date of the message itself
     */
    public void bindDate(long seq, Date prevSentAt, Date sentAt) {
        if (sentAt == null || (prevSentAt != null && isSameDay(prevSentAt, sentAt))) {
            dateLayout.setVisibility(GONE);
            return;
        }
        String pattern = getContext().getString(R.string.message_date_format);
        dateText.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(sentAt));
        dateLayout.setVisibility(VISIBLE);
    }

    public void setNewMessageVisible(boolean visible) {
        newMessageLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void clearView() {
        dateText.setText("");
        dateLayout.setVisibility(GONE);
        newMessageLayout.setVisibility(GONE);
    }

    private static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
