/*
 * Extends the shared profile fragment with a favorite button and an online-status marker. It reads
 * the activity-scoped ProfileViewModel, so it shows the member id that the activity chose. The
 * favorite button is hidden on one's own profile. Otherwise its selected state comes from the view
 * model, and taps toggle the favorite, with the view's tag blocking overlapping toggles. Status
 * values from the view model pick the marker drawable, and every subscription goes into the base
 * class's disposables.
 */
package com.dorvitro.messenger.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.analytics.EventFavorite;
import com.dorvitro.messenger.constants.AvatarColors;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.profile.ui.ProfileFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ProfileFavoriteFragment extends ProfileFragment<ProfileViewModel> {

  public static ProfileFavoriteFragment newInstance(boolean bottomMenuVisible) {
    ProfileFavoriteFragment fragment = new ProfileFavoriteFragment();
    Bundle args = new Bundle();
    // The bottom menu visibility comes from the caller, while the status row is always requested
    // as visible.
    args.putBoolean("extra_bottom_menu_visibility", bottomMenuVisible);
    args.putBoolean("extra_status_visibility", true);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void bindListeners(View view) {
    super.bindListeners(view);
    View favoriteBtn = view.findViewById(R.id.btn_profile_favorite);
    if (viewModel.isMyMember()) {
      favoriteBtn.setVisibility(View.GONE);
    } else {
      favoriteBtn.setVisibility(View.VISIBLE);
      // The initial selected state is loaded once. After that, toggle results keep the button in
      // step.
      disposables.add(
          viewModel.isFavoriteObservable()
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                  favoriteBtn::setSelected,
                  BaseLog::w
              )
      );

      favoriteBtn.setOnClickListener(v -> toggleFavorite(favoriteBtn, v));
    }
  }

  private void toggleFavorite(View favoriteBtn, View v) {
    // A non-null tag marks a toggle in progress and further taps are ignored. Both a successful
    // result and an error clear it, so the button accepts taps again afterwards.
    if (favoriteBtn.getTag() != null) {
      return;
    }

    // 즐겨찾기 클릭 포인트 로그
    AnalyticsHolder.logEvent(EventClick.ClickProfileFavorite);

    favoriteBtn.setTag(true);
    // The Single reports the new favorite state, where true means it was added. doOnSuccess logs
    // that result before the subscriber updates the button.
    disposables.add(
        viewModel.favoriteToggleObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(ProfileFavoriteFragment::logFavoriteEvent)
            .subscribe(
                isFavorite -> ProfileFavoriteFragment.updateFavoriteState(favoriteBtn, isFavorite),
                error -> {
                  favoriteBtn.setTag(null);
                  BaseLog.w(error);
                }
            )
    );
  }

  private static void logFavoriteEvent(Boolean isFavorite) {
    // 즐겨찾기 결과(채널 등록, 해제) 포인트 로그
    AnalyticsHolder.logEvent(isFavorite ? EventFavorite.FavoriteDirectChatAdd : EventFavorite.FavoriteDirectChatRemove);
  }

  private static void updateFavoriteState(View favoriteBtn, Boolean isFavorite) {
    // Both the selected state and the cleared tag are applied on the main thread, which makes the
    // button tappable again.
    favoriteBtn.setSelected(isFavorite);
    favoriteBtn.setTag(null);
  }

  @Override
  protected void initViewModel() {
    if (getActivity() == null) return;
    // Scoped to the activity rather than the fragment, so it gets the instance that
    // ProfileActivity built with its factory. Without an activity, viewModel stays unset.
    viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
  }

  @Override
  protected int getProfileBackgroundColor(long iconSeed) {
    Activity activity = getActivity();
    // The icon seed picks one of 12 colours by remainder. For example, a seed of 29 gives index 5.
    int index = (int)(iconSeed % 12);

    return activity == null ? R.color.r_1 : AvatarColors.getRandomColors(activity.getApplicationContext())[index];
  }

  @Override
  protected void observeMember() {
    super.observeMember();
    disposables.add(
        viewModel.statusObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                status -> updateOnOffMarker(status))
    );
  }

  private void updateOnOffMarker(MemberStatus status) {
    // ACTIVE, AWAY and BUSY each have their own drawable, and any other status shows the offline
    // marker.
    switch (status) {
      case ACTIVE:
        profileView.getOnOffMarker().setImageResource(R.drawable.status_profile_online);
        break;
      case AWAY:
        profileView.getOnOffMarker().setImageResource(R.drawable.status_profile_away);
        break;
      case BUSY:
        profileView.getOnOffMarker().setImageResource(R.drawable.status_profile_busy);
        break;
      default:
        profileView.getOnOffMarker().setImageResource(R.drawable.status_profile_offline);
        break;
    }
  }
}
