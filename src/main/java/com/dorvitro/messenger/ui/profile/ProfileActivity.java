/*
 * Shows one member's profile in a fragment and carries out the actions that the screen emits.
 * start filters out unknown, departed and bot members before launching. handleIntent then builds a
 * ProfileViewModel through its factory, subscribes to the view model's events on the main thread
 * and installs ProfileFavoriteFragment, which reads the same activity-scoped view model. Events
 * turn into dialer intents, mail, task or calendar compose screens, a VoIP call or a direct
 * channel. One event subscription is held at a time: it is replaced on each new intent and
 * disposed in onDestroy.
 */
package com.dorvitro.messenger.ui.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.mvoip.data.voip.VoipRepository;
import com.dorvitro.messenger.mvoip.ui.CallActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.ui.DorvitroNavigator;
import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.profile.ProfileViewEvent;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Activity which displays a profile
 */
public class ProfileActivity extends AppCompatActivity {

  /**
   * The key is prefixed with the class name so it stays distinct from other extras on the same
   * intent.
   */
  private static final String EXTRA_MEMBER_ID = ProfileActivity.class.getSimpleName() + "extra_member_id";

  private Disposable profileViewEventDisposable;

  /**
   * An unknown member returns silently, a member who has left only gets a toast, and a bot gets
   * nothing; only other members open the screen. A lookup or launch failure of the two caught
   * kinds is logged instead of being thrown to the caller.
   */
  public static void start(Context context, String memberId) {
    try {
      final Member member = DataComponent
          .getMessengerMemberRepository()
          .getMember(memberId);
      if (member == null) {
        return;
      }
      if (member.isLeaver()) {
        Toast.makeText(context, context.getString(R.string.profile_leaver_message), Toast.LENGTH_SHORT).show();
      } else if (!member.isBot()) {
        Intent intent = new Intent(context, ProfileActivity.class)
            .putExtra(ProfileActivity.EXTRA_MEMBER_ID, memberId);

        context.startActivity(intent);
      }
    } catch (ActivityNotFoundException | NullPointerException e) {
      BaseLog.w(e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The view model was built for the previous member id, so a new one is made for this one.
    getViewModelStore().clear();
    handleIntent(intent);
  }

  @Override
  protected void onDestroy() {
    if (profileViewEventDisposable != null) {
      profileViewEventDisposable.dispose();
    }
    super.onDestroy();
  }

  private void handleIntent(Intent intent) {
    // Without a member id there is nothing to show, so the activity closes.
    if (intent == null || !intent.hasExtra(EXTRA_MEMBER_ID)) {
      finish();
      return;
    }
    try {
      String memberId = intent.getStringExtra(EXTRA_MEMBER_ID);
      final RepositoryHolder repositoryHolder = new RepositoryHolder();
      final LoginRepository loginRepository = repositoryHolder.getTenantContext();
      com.dorvitro.account.MemberRepository currentMemberRepository = repositoryHolder.getCurrentMemberRepository();
      MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
      ChannelRepository channelRepository = DataComponent.getChannelRepository();
      // ViewModelProviders returns a ProfileViewModel that already exists in this activity's store
      // and then ignores the factory and its member id. That is why onNewIntent clears the store
      // before calling here.
      ProfileViewModel vm = ViewModelProviders
          .of(this, new ProfileViewModel.ProfileViewModelFactory(memberRepository, currentMemberRepository, channelRepository, loginRepository, memberId))
          .get(ProfileViewModel.class);
      String tenantDomain = loginRepository.getTenantDomain();
      // The earlier subscription is disposed first so that events from a replaced view model are
      // not handled twice.
      if (profileViewEventDisposable != null) {
        profileViewEventDisposable.dispose();
      }
      profileViewEventDisposable = vm.getProfileViewEventObservable()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(eventType -> handleEvent(loginRepository, tenantDomain, eventType));
      // The bottom menu is shown only on someone else's profile, that is, when memberId differs
      // from the logged-in member id.
      ProfileFavoriteFragment fragment = ProfileFavoriteFragment.newInstance(!loginRepository.getMemberId().equals(memberId));
      // The fragment is replaced rather than added, so a new intent swaps out the previous profile
      // fragment.
      getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

      InAppNotificationUtil.observeNotifications(this);
    } catch (NullPointerException e) {
      finish();
    }
  }

  private void handleEvent(LoginRepository loginRepository, String tenantDomain, ProfileViewEvent eventType) {
    com.dorvitro.entity.Member member = eventType.getMember();
    String tenantId = loginRepository.getTenantId();
    // Each case turns one emitted action into an intent or a call. Only ACTION_VOIP also requires
    // the member and its id to be present before it acts.
    switch (eventType) {
      case ACTION_TEL:
        dialPhone(member.getTel());
        AnalyticsHolder.logEvent(EventClick.ClickProfilePhone);
        break;
      case ACTION_CELLPHONE:
        dialPhone(member.getPhone());
        AnalyticsHolder.logEvent(EventClick.ClickProfileCellPhone);
        break;
      case ACTION_EMAIL:
        DorvitroNavigator.writeMail(this, member.getName(), member.getEmailAddress(), "", tenantId, tenantDomain);
        AnalyticsHolder.logEvent(EventClick.ClickProfileEmail);
        break;
      case ACTION_VOIP:
        if (member != null && !TextUtils.isEmpty(member.getId())) {
          AnalyticsHolder.logEvent(EventClick.ClickProfileVoip);
          startVoipCall(member.getId(), member.getName());
        }
        break;
      case ACTION_CREATE_DIRECT_CHANNEL:
        openDirectChannel(member.getId());
        break;
      case ACTION_NEW_TASK:
        AnalyticsHolder.logEvent(EventClick.ClickProfileTask);
        DorvitroNavigator.writeProject(this, member.getId(), "", tenantId, tenantDomain);
        break;
      case ACTION_NEW_SCHEDULE:
        AnalyticsHolder.logEvent(EventClick.ClickProfileSchedule);
        DorvitroNavigator.writeCalendarEvent(this, member.getName(), member.getEmailAddress(), "", tenantId, tenantDomain);
        break;
      case ACTION_CLOSE:
        finish();
        break;
      default:
        break;
    }
  }

  private void dialPhone(String number) {
    // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    startActivity(intent);
  }

  private void startVoipCall(String destId, String destName) {
    TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    int nState = tManager.getCallState();

    // While a regular phone call is ringing or in progress, a VoIP call is refused with a dialog.
    if (nState != TelephonyManager.CALL_STATE_IDLE) {
      showCallNotAvailableDialog(this);
    } else {
      // A VoIP session counts as active when the repository has a connection with a member id and
      // a status other than NONE.
      if (VoipRepository.instance.getConnectionModel() != null
          && VoipRepository.instance.getConnectionModel().getMemberId() != null
          && VoipRepository.instance.getConnectStatus() != null
          && VoipRepository.instance.getConnectStatus() != VoipRepository.CONNECT_STATUS.NONE) {
        // If the active session is with the same member, the existing call screen is brought to
        // the front. A session with anyone else blocks the new call.
        if (VoipRepository.instance.getConnectionModel().getMemberId().equals(destId)) {
          Intent intent = new Intent(this, CallActivity.class);
          intent.setAction("ACTION_SWITCH_FOREGROUND");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } else {
          showCallNotAvailableDialog(this);
        }
      } else {
        // With no network the call is dropped without any message.
        if (!NetworkUtil2.isNetworkConnected()) {
          return;
        }
        startCallActivity(this, destId, destName, VoipRepository.CALL_TYPE.VOICE_CALL.ordinal());
      }
    }
  }

  private void startCallActivity(Activity activity, String receiverId, String receiverName, int callType) {
    Intent intent = new Intent(activity, CallActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction("ACTION_CALLER_MAKE_CALL");
    intent.putExtra("DATA_RECEIVER_ID", receiverId);
    intent.putExtra("DATA_RECEIVER_NAME", receiverName);
    // The call type is sent as the enum's ordinal, so its meaning depends on the declaration order
    // of CALL_TYPE.
    intent.putExtra("DATA_CALL_TYPE", callType);
    startActivity(intent);
  }

  private void showCallNotAvailableDialog(Activity activity) {
    // The dialog has no title and no confirm listener; it shows only the message with an OK label.
    CommonDialog dialog = DialogFactory.createConfirmDialogWithButton(
        (Context) activity,
        (CharSequence) null,
        (CharSequence) getString(R.string.alert_call_not_available),
        R.string.dialog_label_ok,
        (CommonDialog.ConfirmListener) null
    );
    dialog.show();
  }

  private void openDirectChannel(String memberId) {
    // An implicit intent resolved by its action string. The member id is the only data it carries.
    Intent intent = new Intent("com.dorvitro.messenger.action.createDirectChannel");
    intent.putExtra("com.dorvitro.messenger.extra.memberId", memberId);
    // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the handling activity in
    // this task and clears any activities stacked above it.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
}
