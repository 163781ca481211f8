/*
 * Shows a member profile as a dialog fragment backed by the ProfileViewModel scoped to the host
 * activity. When the model's member LiveData emits, it fills ProfileView and, if the arguments ask
 * for it, shows a bottom row of action buttons whose set depends on the loaded pricing plan.
 * Button clicks and ProfileView's own click events become ProfileViewEvent values carrying the
 * member, and they are pushed into the view model's subject for whoever observes it. onCreateView
 * fixes the order: the view model first, because observeMember and loadMember use it, and view
 * binding before loadMember. Subscriptions kept in the CompositeDisposable end in onDestroyView.
 */
package com.dorvitro.profile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.Member;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.profile.ProfileViewEvent;
import com.dorvitro.profile.ProfileViewModel;
import com.dorvitro.profile.R;
import com.dorvitro.profile.util.DensityUtil;
import com.dorvitro.profile.util.PicassoFactory;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * T lets subclasses work with a ProfileViewModel subtype; initViewModel casts to it without a
 * check.
 */
public class ProfileFragment<T extends ProfileViewModel> extends DialogFragment {
    protected ProfileView profileView;
    protected T viewModel;
    protected io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * The subscription to ProfileView events for the member bound most recently; setupProfile
     * replaces it.
     */
    private io.reactivex.disposables.Disposable profileViewEventDisposable;
    private ViewGroup buttonLayout;
    private RelativeLayout messageButton;
    private RelativeLayout voipButton;
    private RelativeLayout scheduleButton;
    private RelativeLayout taskButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // A new container for each created view, since onDestroyView disposes the old one and sets
        // it to null.
        disposables = new io.reactivex.disposables.CompositeDisposable();
        initViewModel();
        observeMember();
        bindViews(rootView);
        bindListeners(rootView);
        viewModel.loadMember();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        disposables = null;
    }

    private void bindViews(View rootView) {
        profileView = rootView.findViewById(R.id.profile_view);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        messageButton = rootView.findViewById(R.id.btn_message);
        voipButton = rootView.findViewById(R.id.btn_voip);
        scheduleButton = rootView.findViewById(R.id.btn_schedule);
        taskButton =  rootView.findViewById(R.id.btn_task);
    }

    /**
     * Protected hook; an override replaces the close-button wiring unless it calls super.
     */
    protected void bindListeners(View rootView) {
        rootView.findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        // A close event carries no member.
        dispatchEvent(ProfileViewEvent.ACTION_CLOSE, null);
    }

    protected void initViewModel() {
        // The view model is scoped to the activity; with no activity attached, nothing is assigned
        // and the calls that follow in onCreateView still use viewModel.
        if (getActivity() == null) {
            return;
        }

        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        // Asks for ProfileViewModel.class whatever T is, so the activity shares the instance with
        // its other users.
        viewModel = (T) viewModelProvider.get(ProfileViewModel.class);
    }

    protected void observeMember() {
        // The observer is tied to this fragment's lifecycle, and bindMember ignores null values.
        viewModel.getMemberLiveData().observe(this, this::bindMember);
    }

    private void bindMember(Member member) {
        if (member != null) {
            setupProfile(member);
            checkPricingPlan(member);
        }
    }

    /**
     * Protected hook that subclasses can base on the id. Here it is white for any id, or 0 when no
     * context is attached.
     */
    protected int getProfileBackgroundColor(long id) {
        return getContext() != null ? ContextCompat.getColor(getContext(), R.color.white) : 0;
    }

    /**
     * Worked cases: id "12345678" gives 12345; "abc123" gives "abc", which is not all digits, so
     * 0; "123" is too short, so 0. A digit string beyond the long range makes parseLong throw
     * NumberFormatException.
     */
    private void setupProfile(final Member member) {
        // Numeric part of the member id without its last three digits
        long id = 0;
        if (!TextUtils.isEmpty(member.getId()) && member.getId().length() > 3) {
            String convertedId = member.getId().substring(0, member.getId().length() - 3);
            if (TextUtils.isDigitsOnly(convertedId)) {
                id = Long.parseLong(convertedId);
            }
        }

        boolean statusVisibility = false;
        if (getArguments() != null) {
            // Argument key that controls the on/off mark; it is false when absent.
            statusVisibility = getArguments().getBoolean("extra_status_visibility", false);
        }

        // A new Picasso instance is created from the session on every bind.
        profileView.setData(member,
                getProfileBackgroundColor(id),
                viewModel.getBaseUrl(),
                statusVisibility,
                PicassoFactory.createPicasso(getContext(), viewModel.getSession()),
                getUserCodeForDisplay(member),
                viewModel.getPlaceholderRes()
        );
        // Only the subscription for the latest bound member is kept, so each click is sent once.
        if (profileViewEventDisposable != null) {
            // CompositeDisposable.remove also disposes the removed subscription.
            disposables.remove(profileViewEventDisposable);
        }
        // The lambda captures this member, so events from the view always carry the member bound
        // at that time.
        profileViewEventDisposable = profileView.getProfileViewEventObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profileViewEvent -> onProfileViewEvent(member, profileViewEvent));
        disposables.add(profileViewEventDisposable);
    }

    private void onProfileViewEvent(Member member, ProfileViewEvent event) {
        // Attaches the member to the event object itself before it is emitted.
        event.setMember(member);
        viewModel.getProfileViewEvents().onNext(event);
    }

    /**
     * The result depends on the tenant: empty code gives ""; the first tenant check gives the full
     * code; the group check gives the shortened code; any other tenant gives "".
     */
    private String getUserCodeForDisplay(Member member) {
        if (member == null || TextUtils.isEmpty(member.getUserCode())) {
            return "";
        }

        // The tenant id comes from a new RepositoryHolder's tenant context, not from the view
        // model's tenantId.
        RepositoryHolder repositoryHolder = new RepositoryHolder();
        LoginRepository loginRepository = repositoryHolder.getTenantContext();
        if (isLegacyTenant(loginRepository)) {
            return member.getUserCode();
        }

        if (isLegacyTenantGroup(loginRepository)) {
            return getShortUserCode(member.getUserCode());
        }

        return "";
    }

    private boolean isLegacyTenant(final LoginRepository loginRepository) {
        return "2131218346506734372".equals(loginRepository.getTenantId());
    }

    private boolean isLegacyTenantGroup(final LoginRepository loginRepository) {
        // Uses contains, so a tenant id that appears anywhere inside the literal also matches,
        // including equality.
        return "2576634261213226769".contains(loginRepository.getTenantId());
    }

    /**
     * Examples: "12345678" is all digits and is returned whole; "ABCD5678" gives "5678"; "AB12"
     * has length 4, so it gives "".
     */
    private String getShortUserCode(String userCode) {
        if (TextUtils.isDigitsOnly(userCode)) {
            return userCode;
        }
        return userCode.length() > 4 ? userCode.substring(4) : "";
    }

    /**
     * The profile view's bottom margin leaves room for the buttons: 90dp when shown, 8.5dp when
     * hidden. The cast assumes a RelativeLayout parent.
     */
    private void updateBottomMenuVisibility(boolean isVisible) {
        if (isVisible) {
            buttonLayout.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) profileView.getLayoutParams()).bottomMargin =
                    DensityUtil.dpToPx(90.0f);
        } else {
            buttonLayout.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) profileView.getLayoutParams()).bottomMargin = DensityUtil.dpToPx(8.5f);
        }
    }

    private void checkPricingPlan(Member member) {
        boolean isVisible = false;
        if (getArguments() != null) {
            // The buttons appear only when this argument is true, and only then is the pricing
            // plan fetched.
            isVisible = getArguments().getBoolean("extra_bottom_menu_visibility", false);
        }

        updateBottomMenuVisibility(isVisible);
        if (isVisible) {
            RepositoryHolder repositoryHolder = new RepositoryHolder();
            // Errors are logged and replaced with BASIC. Because doOnSuccess comes after
            // onErrorReturnItem, the buttons are bound on both success and failure.
            repositoryHolder.getSettingRepository().getPricingPlan(DorvitroService.MESSENGER)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(BaseLog::w)
                    .onErrorReturnItem(PricingPlan.BASIC)
                    .doOnSuccess(pricingPlan -> onPricingPlanLoaded(member, pricingPlan))
                    .subscribe();
        }
    }

    private void onPricingPlanLoaded(Member member, PricingPlan pricingPlan) {
        bindActionButtons(member, pricingPlan);
    }

    private void bindActionButtons(Member member, PricingPlan pricingPlan) {
        Activity activity = getActivity();
        // The plan can arrive after the host activity has gone or started finishing; binding is
        // skipped then.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The VoIP button follows isVoipEnabled and is hidden after a SERVER login.
        voipButton.setVisibility(viewModel.isVoipEnabled() ? View.VISIBLE : View.GONE);
        voipButton.setOnClickListener(view -> onVoipClicked(member, view));
        messageButton.setOnClickListener(view -> onDirectChannelClicked(member, view));

        // Only LITE hides the task and schedule buttons; any other plan, including the BASIC
        // fallback, shows them.
        int actionVisibility = pricingPlan == PricingPlan.LITE ? View.GONE : View.VISIBLE;

        taskButton.setVisibility(actionVisibility);
        taskButton.setOnClickListener(view -> onNewTaskClicked(member, view));
        scheduleButton.setVisibility(actionVisibility);
        scheduleButton.setOnClickListener(view -> onNewScheduleClicked(member, view));
    }

    private void onVoipClicked(Member member, View view) {
        dispatchEvent(ProfileViewEvent.ACTION_VOIP, member);
    }

    private void onDirectChannelClicked(Member member, View view) {
        dispatchEvent(ProfileViewEvent.ACTION_CREATE_DIRECT_CHANNEL, member);
    }

    private void onNewTaskClicked(Member member, View view) {
        dispatchEvent(ProfileViewEvent.ACTION_NEW_TASK, member);
    }

    private void onNewScheduleClicked(Member member, View v) {
        dispatchEvent(ProfileViewEvent.ACTION_NEW_SCHEDULE, member);
    }

    /**
     * Every button and close event goes through here, so each one carries the given member, or
     * null for close.
     */
    private void dispatchEvent(ProfileViewEvent profileViewEvent, Member member) {
        profileViewEvent.setMember(member);
        viewModel.getProfileViewEvents().onNext(profileViewEvent);
    }
}
