/*
 * Describes each filter screen: the id of its synthetic 'all' row, its title and search hint, the
 * text, color and icon of its top item, and which fragment class serves it. MENTION is built with
 * the five-argument constructor, so it gets the no-hint marker and BaseFilterFragment hides its
 * search box. CHANNEL_MEMBER passes -1 for its top-item resources. FilterViewModel reads the
 * CHANNEL, MEMBER and MENTION fake ids as the ids of the 'all' rows it adds.
 */
package com.dorvitro.messenger.ui.filter;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.filter.channel.ChannelFilterFragment;
import com.dorvitro.messenger.ui.filter.member.MemberFilterFragment;
import com.dorvitro.messenger.ui.filter.mention.MentionFilterFragment;

public enum FilterType {

  CHANNEL("total_channels_id",
      R.string.search_message_filter_select_channel,
      R.string.search_channel_filter_hint,
      R.string.search_filter_channel_all,
      R.color.a_2_1,
      R.drawable.ic_all_chatroom),
  MEMBER("total_members_id",
      R.string.search_message_filter_select_member,
      R.string.search_member_filter_hint,
      R.string.search_filter_member_all,
      R.color.a_2_1,
      R.drawable.ic_group),
  MENTION("all",
      R.string.search_message_filter_select_mention,
      R.string.search_filter_mention_all,
      R.color.a_2_1,
      R.drawable.ic_all_mention),
  CHANNEL_MEMBER("",
      R.string.forward_message_filter_select_channel_member,
      R.string.search_channel_filter_hint,
      -1,
      -1,
      -1);

  /**
   * Marks the absence of a hint; hasHintResourceId compares against it.
   */
  private static final int INVALID_HINT_RESOURCE_ID = -1;

  private String fakeId;
  private int titleResId;
  private int hintResId;
  private int topItemResId;
  private int topItemColorResId;
  private int topItemDrawableResId;
  /**
   * Neither constructor sets this, so it stays null until setParentFilterType runs. Because it
   * lives on an enum constant, the value is shared by every user of that constant.
   */
  private FilterType parentFilterType;

  public String getFakeId() {
    return fakeId;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public int getHintResId() {
    return hintResId;
  }

  public int getTopItemResId() {
    return topItemResId;
  }

  public int getTopItemColorResId() {
    return topItemColorResId;
  }

  public int getTopItemDrawableResId() {
    return topItemDrawableResId;
  }

  FilterType(String fakeId,
             int titleResId,
             int hintResId,
             int topItemResId,
             int topItemColorResId,
             int topItemDrawableResId) {
    this.fakeId = fakeId;
    this.titleResId = titleResId;
    this.topItemResId = topItemResId;
    this.topItemColorResId = topItemColorResId;
    this.topItemDrawableResId = topItemDrawableResId;
    this.hintResId = hintResId;
  }

  FilterType(String fakeId, int titleResId, int topItemResId, int topItemColorResId, int topItemDrawableResId) {
    this.fakeId = fakeId;
    this.titleResId = titleResId;
    this.topItemResId = topItemResId;
    this.topItemColorResId = topItemColorResId;
    this.topItemDrawableResId = topItemDrawableResId;
    this.hintResId = INVALID_HINT_RESOURCE_ID;
  }

  public FilterType getParentFilterType() {
    return parentFilterType;
  }

  public FilterType setParentFilterType(FilterType parentFilterType) {
    this.parentFilterType = parentFilterType;
    return this;
  }

  public boolean hasHintResourceId() {
    return hintResId != INVALID_HINT_RESOURCE_ID;
  }

  /**
   * CHANNEL and CHANNEL_MEMBER both fall to the default branch and get a ChannelFilterFragment.
   */
  public BaseFilterFragment createFragment() {
    switch (this) {
      case MENTION:
        return MentionFilterFragment.newInstance();

      case MEMBER:
        return MemberFilterFragment.newInstance();

      default:
        return ChannelFilterFragment.newInstance();
    }
  }
}
