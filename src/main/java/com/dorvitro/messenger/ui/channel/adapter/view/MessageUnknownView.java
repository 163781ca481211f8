/*
 * Placeholder row for a message kind the list cannot otherwise render: it only inflates a fixed
 * layout and has no setters, so all three constructors produce the same static view.
 */
package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorvitro.messenger.R;

public class MessageUnknownView extends LinearLayout {
    public MessageUnknownView(Context context) {
        super(context);
        init(context);
    }

    public MessageUnknownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageUnknownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing true attaches the inflated views directly under this view.
        LayoutInflater.from(context).inflate(R.layout.view_channel_log_unknown, this, true);
    }
}
