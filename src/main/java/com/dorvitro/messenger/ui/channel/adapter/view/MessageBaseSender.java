package com.dorvitro.messenger.ui.channel.adapter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.EmojiUtil;

/**
 * One line naming who sent a message: the name, the nickname in brackets when there is one, and
 * tags for bots and for messages only the reader can see.
 */
public class MessageBaseSender extends LinearLayout {
    private TextView nameView;
    private TextView nicknameView;
    private TextView botTagView;
    private TextView privateTagView;

    public MessageBaseSender(Context context) {
        super(context);
        init(context);
    }

    public MessageBaseSender(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageBaseSender(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_message_base_sender, this, true);
        nameView = findViewById(R.id.message_sender_name);
        nicknameView = findViewById(R.id.message_sender_nickname);
        botTagView = findViewById(R.id.message_sender_bot_tag);
        privateTagView = findViewById(R.id.message_sender_private_tag);
    }

    /**
     * A null name shows as empty. The nickname line is hidden when the nickname is empty.
     */
    public void setSender(String name, String nickname, boolean isBot, boolean isPrivate) {
        nameView.setText(name == null ? "" : EmojiUtil.toEmoji(name));
        if (TextUtils.isEmpty(nickname)) {
            nicknameView.setVisibility(GONE);
        } else {
            nicknameView.setText("(" + nickname + ")");
            nicknameView.setVisibility(VISIBLE);
        }
        botTagView.setVisibility(isBot ? VISIBLE : GONE);
        privateTagView.setVisibility(isPrivate ? VISIBLE : GONE);
    }

    /**
     * Quoted and forwarded messages name their original sender smaller and in grey.
     */
    public void setOriginalLogSenderStyle() {
        int grey = ContextCompat.getColor(getContext(), R.color.color_666666);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setTextColor(grey);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }
}
