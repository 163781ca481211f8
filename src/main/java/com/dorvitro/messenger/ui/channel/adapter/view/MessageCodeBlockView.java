package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.MediaUtil;

/**
 * The text view of one code block inside a message: monospaced, kept as typed. The caller sets
 * its text and background.
 */
public class MessageCodeBlockView {

    private MessageCodeBlockView() {
    }

    public static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setTypeface(Typeface.MONOSPACE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(ContextCompat.getColor(context, R.color.d_1));
        view.setIncludeFontPadding(false);
        int horizontal = MediaUtil.dpToPx(10);
        int vertical = MediaUtil.dpToPx(8);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        return view;
    }
}
