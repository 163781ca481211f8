/*
 * Hosts one filter fragment, chosen by the FilterType in the launch intent, and turns the result
 * intent that screen returns back into a FilterResult. createIntent and addFragmentFromIntent
 * share the channel-id and filter-type extras, and the fragment reads the channel id again from
 * its own arguments.
 */
package com.dorvitro.messenger.ui.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.util.common.StringUtils;

import io.reactivex.Observable;

public class FilterActivity extends BaseActivity {

  /**
   * FilterType is an enum, so it travels as a Serializable extra and is read back with
   * getSerializableExtra.
   */
  public static Intent createIntent(Context context, FilterType filterType, String channelId) {
    Intent intent = new Intent(context, FilterActivity.class);
    intent.putExtra("extra_channel_id", channelId);
    intent.putExtra("extra_filter_type", filterType);
    return intent;
  }

  /**
   * The extras are checked in a fixed order: channel, then member, then mention. Only the first
   * non-empty one is reported, and with none the observable emits nothing. A BehaviorSubject keeps
   * that value, so a subscriber attached after this method returns still receives it.
   */
  public static Observable<FilterResult> observeResult(Intent data) {
    io.reactivex.subjects.BehaviorSubject<FilterResult> resultSubject = io.reactivex.subjects.BehaviorSubject.create();
    String channelId = data.getStringExtra("extra_selected_channel_id");
    String memberId = data.getStringExtra("extra_selected_member_id");
    String mentionType = data.getStringExtra("extra_selected_mention_type");
    if (StringUtils.isNotEmpty(channelId)) {
      resultSubject.onNext(FilterResult.CHANNEL.setChannelId(channelId));
    } else if (StringUtils.isNotEmpty(memberId)) {
      resultSubject.onNext(FilterResult.MEMBER.setMemberId(memberId));
    } else if (StringUtils.isNotEmpty(mentionType)) {
      resultSubject.onNext(FilterResult.MENTION.setMentionType(mentionType));
    }
    return resultSubject.hide();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter);
    // On recreation the fragment manager restores the fragment itself, so adding it again would
    // stack a second copy.
    if (savedInstanceState == null) {
      addFragmentFromIntent(getIntent());
    }
    InAppNotificationUtil.observeNotifications(this);
  }

  private void addFragmentFromIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    String channelId = intent.getStringExtra("extra_channel_id");
    FilterType filterType = (FilterType) intent.getSerializableExtra("extra_filter_type");
    BaseFilterFragment fragment = BaseFilterFragment.newInstance(filterType, channelId);
    showFragment(fragment);
  }

  private void showFragment(Fragment fragment) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(R.id.filter_main_frame, fragment);
    transaction.commit();
  }

}
