/*
 * Defines the mention filter rows, each with a type string, a label and optional color and icon
 * resources, and looks an entry up by its type string.
 */
package com.dorvitro.messenger.ui.filter.mention;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dorvitro.messenger.R;

/**
 * 언급 항목 정의
 */
public enum MentionFilter {

    CHANNEL("channel", R.string.search_filter_mention_channel, R.color.r_2, R.drawable.ic_channel),
    ME("me", R.string.search_filter_mention_me);

    /**
     * Marks color and icon as unset. ME uses it for both, since MentionAdapter shows a member
     * picture on that row instead of a tinted icon.
     */
    private static final int INVALID_RESOURCE_ID = -1;

    private final String mentionType;

    public String getMentionType() {
        return mentionType;
    }

    @StringRes
    private final int filterNameResId;

    public int getFilterNameResId() {
        return filterNameResId;
    }

    @ColorRes
    private final int filterColorResId;

    public int getFilterColorResId() {
        return filterColorResId;
    }

    @DrawableRes
    private final int filterDrawableResId;

    public int getFilterDrawableResId() {
        return filterDrawableResId;
    }

    /**
     * Used for entries without their own color and icon, which are both set to
     * INVALID_RESOURCE_ID.
     */
    MentionFilter(String mentionType, int filterNameResId) {
        this.mentionType = mentionType;
        this.filterNameResId = filterNameResId;
        this.filterColorResId = INVALID_RESOURCE_ID;
        this.filterDrawableResId = INVALID_RESOURCE_ID;
    }

    MentionFilter(String mentionType, int filterNameResId, int filterColorResId, int filterDrawableResId) {
        this.mentionType = mentionType;
        this.filterNameResId = filterNameResId;
        this.filterColorResId = filterColorResId;
        this.filterDrawableResId = filterDrawableResId;
    }

    /**
     * 언급 타입에 해당하는 항목을 반환
     *
     * @param mentionType 언급 타입
     * @return 해당 항목, 없으면 null
     */
    public static MentionFilter getMentionFilterItem(String mentionType) {
        // Scans both entries comparing type strings: "channel" returns CHANNEL, and a string with
        // no entry, such as "all", returns null. A null argument also gives null, because equals
        // is called on the entry's type.
        MentionFilter[] values = values();
        for (MentionFilter item : values) {
            if (item.getMentionType().equals(mentionType)) {
                return item;
            }
        }

        return null;
    }
}
