package com.dorvitro.messenger.util.markdown;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.dorvitro.messenger.R;

/**
 * How a mention is drawn: the pill background and the text colour of its MentionSpan.
 * MentionSpanner.resolveMentionType picks the type from the mention link.
 */
public enum MentionType {
    /** Another member. */
    NORMAL(R.drawable.bg_mention_normal, R.color.mention_text_normal),
    /** The current member, so mentions of the reader stand out. */
    SELECT_ME(R.drawable.bg_mention_me, R.color.mention_text_me),
    /** The whole channel (@Channel). */
    CHANNEL(R.drawable.bg_mention_channel, R.color.mention_text_channel),
    /** A guest member. */
    GUEST(R.drawable.bg_mention_guest, R.color.mention_text_guest),
    /** A group mention. */
    GROUP(R.drawable.bg_mention_group, R.color.mention_text_group);

    @DrawableRes
    private final int bgRes;
    @ColorRes
    private final int textColorRes;

    MentionType(@DrawableRes int bgRes, @ColorRes int textColorRes) {
        this.bgRes = bgRes;
        this.textColorRes = textColorRes;
    }

    @DrawableRes
    public int getBgRes() {
        return bgRes;
    }

    @ColorRes
    public int getTextColorRes() {
        return textColorRes;
    }
}
