/*
 * Renders and edits the current member's profile, office hours, absence settings and profile
 * image. Data flows in from the activity-scoped ProfileSettingViewModel through LiveData observers
 * bound to the view lifecycle. User edits flow out of the three setting layouts as Rx streams that
 * this class turns into ViewModel calls. Views are bound in onViewCreated, and the arguments,
 * observers and navigation listener are set up in onActivityCreated, so every callback can rely on
 * bound views and an assigned viewModel. Rx subscriptions collect in one CompositeDisposable
 * created in onCreate and disposed in onDestroy.
 */
package com.dorvitro.messenger.ui.profile.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.ProfileSetting;
import com.dorvitro.entity.Vacation;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.channel.setting.ProfileImagePicker;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.AvatarLoader;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;
import com.dorvitro.messenger.util.system.KeyboardUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ProfileSettingFragment extends Fragment {
    private static final String ARG_MEMBER_ID = "args_member_id";

    /**
     * Created in onCreate before any subscription is added, and disposed in onDestroy.
     */
    private CompositeDisposable disposables;
    private ProfileSettingViewModel viewModel;
    private ProfileSettingLayout profileSettingLayout;
    private AbsenceSettingLayout absenceSettingLayout;
    private OfficeHourSettingLayout officeHourSettingLayout;
    private View okButton;
    private View backButton;
    private View progressBar;
    private View rootView;

    private String myMemberId;

    private ViewFragmentHandler navigationListener;
    private ImageView profileImage;
    private ProfileImagePicker profileImageController;
    private View profileImageContainer;
    private ImageView editIcon;

    public static ProfileSettingFragment newInstance(String memberId) {
        ProfileSettingFragment fragment = new ProfileSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MEMBER_ID, memberId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because setupTouchToSave, called from onViewCreated, registers its
        // touch handler on this view.
        rootView = inflater.inflate(R.layout.fragment_profile_setting, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        setClickListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        observeViewModel();
        observeLayouts();
        attachNavigationListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!disposables.isDisposed()) {
            disposables.dispose();
        }

        navigationListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (profileImageController != null) {
            profileImageController.handleActivityResult(this, requestCode, data, 2, myMemberId);
        }

        if (requestCode == 1114 && resultCode == Activity.RESULT_OK) {
            viewModel.refresh();
            setResultOk();
        }
    }

    /**
     * Uses the activity as the scope, so this is the instance the activity built with its factory.
     * The LiveData observers stop with the view lifecycle. The Rx update stream is switched to the
     * main thread because it drives a dialog.
     */
    private void observeViewModel() {
        viewModel = ViewModelProviders.of(getActivity()).get(ProfileSettingViewModel.class);

        viewModel.getMember().observe(getViewLifecycleOwner(), this::setProfile);
        viewModel.getVacation().observe(getViewLifecycleOwner(), this::setVacation);
        viewModel.getProfileSetting().observe(getViewLifecycleOwner(), this::applySettings);
        viewModel.getOrganizationChartEnabled().observe(getViewLifecycleOwner(), b -> profileSettingLayout.setOrganizationEnabled(b));
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::setProgressVisible);
        viewModel.getErrorCode().observe(getViewLifecycleOwner(), this::onError);
        disposables.add(viewModel.observeUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAutoReplyMailOffAlert));
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            myMemberId = args.getString(ARG_MEMBER_ID);
        }
    }

    /**
     * If the activity does not implement ViewFragmentHandler, only an error is logged and the back
     * button then does nothing.
     */
    private void attachNavigationListener() {
        if (getActivity() instanceof ViewFragmentHandler) {
            navigationListener = (ViewFragmentHandler) getActivity();
        } else {
            BaseLog.e("Activity should be implements OnFullScreenNavigationButtonClickListener.");
        }
    }

    /**
     * The casts require these ids to be the custom layout classes in fragment_profile_setting. The
     * image picker is built here because it needs the container view.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        okButton = view.findViewById(R.id.btn_ok);

        profileSettingLayout = (ProfileSettingLayout) view.findViewById(R.id.profile_setting_container);
        absenceSettingLayout = (AbsenceSettingLayout) view.findViewById(R.id.absence_setting_container);
        officeHourSettingLayout = (OfficeHourSettingLayout) view.findViewById(R.id.office_hour_setting_container);

        backButton = view.findViewById(R.id.btn_back);

        profileImage = view.findViewById(R.id.profile_pic);
        editIcon = view.findViewById(R.id.item_edit_icon);
        profileImageContainer = view.findViewById(R.id.profile_image_container);
        profileImageController = new ProfileImagePicker(this, profileImageContainer);
    }

    /**
     * Committing the edit emits the member and edit-mode false, which reach updateMember and
     * setEditMode.
     */
    private void onOkClicked(View v) {
        profileSettingLayout.finishEditing();
    }

    private void setClickListeners() {
        okButton.setOnClickListener(this::onOkClicked);
        backButton.setOnClickListener(this::onBackClicked);
        profileImageContainer.setOnClickListener(this::onProfileImageClicked);
        setupTouchToSave();
    }

    private void onBackClicked(View view) {
        if (navigationListener != null) {
            navigationListener.handleFragmentView(view, ProfileSettingFragment.this);
        }
    }

    private void onProfileImageClicked(View v) {
        if (profileImageController != null) {
            profileImageController.requestImagePick();
        }
    }

    /**
     * Each layout emits on the UI thread when the user acts. Every stream is observed on the main
     * thread and kept in disposables so it ends in onDestroy.
     */
    private void observeLayouts() {
        disposables.add(profileSettingLayout.getEditModeEnabledPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setEditMode));

        disposables.add(profileSettingLayout.getEditedMemberObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateMember));

        disposables.add(absenceSettingLayout.getVacationPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVacationChanged));

        disposables.add(officeHourSettingLayout.getOfficeHoursPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOfficeHoursChanged));
    }

    /**
     * When the vacation is not shown on the profile but auto-reply mail is on, auto-reply is
     * switched off before saving and the ViewModel is told so. For example, display false with
     * auto-reply true is saved as auto-reply false with autoReplyOff true. Every other combination
     * is saved unchanged with false. The emitted Vacation object itself is modified.
     */
    private void onVacationChanged(Vacation vacation) {
        boolean autoReplyOff = false;
        if (!vacation.isDisplayProfileFlag() && vacation.isAutoReplyMailFlag()) {
            autoReplyOff = true;
        }

        if (autoReplyOff) {
            vacation.setAutoReplyMailFlag(false);
        }

        viewModel.saveVacation(vacation, autoReplyOff);
    }

    /**
     * Only the begin and end strings are passed on; this view does not redraw itself until the
     * member LiveData emits again.
     */
    private void onOfficeHoursChanged(com.dorvitro.entity.Member.OfficeHours officeHours) {
        viewModel.updateVacationSetting(officeHours.getBegin(), officeHours.getEnd());
    }

    /**
     * While a profile field is being edited, the office-hour and absence sections are disabled.
     * The image container is re-enabled only when editing ends and the edit icon is visible, that
     * is, when applySettings allowed image editing.
     */
    private void setEditMode(boolean editing) {
        okButton.setVisibility(editing ? View.VISIBLE : View.GONE);

        officeHourSettingLayout.setEnabled(!editing);
        absenceSettingLayout.setEnabled(!editing);
        profileImageContainer.setEnabled(!editing && editIcon.getVisibility() == View.VISIBLE);
    }

    /**
     * The URL is the base URL plus the image path, with the image size in pixels as a "size" query
     * parameter. The circle shown until or instead of the image is colored by member id.
     */
    private void setProfileImage(String profileImagePath, String memberId) {
        final int ProfileImageSize = getResources().getDimensionPixelSize(R.dimen.profile_activity_profile_image_size);
        int color = AvatarLoader.pickColor(getContext(), memberId, false);
        Drawable fallback = ProfileDrawables.circleDrawable(color);
        ImageLoader2.loadWithDrawableFallback(
                fallback,
                Uri.parse(HttpClientFactory.getBaseUrl() + profileImagePath)
                        .buildUpon()
                        .appendQueryParameter("size", String.valueOf(ProfileImageSize))
                        .build()
                        .toString(),
                profileImage,
                R.drawable.ic_nothumbnail
        );

        profileImage.setBackground(getContext().getResources().getDrawable(R.drawable.profile_circle_line_shape));
    }

    /**
     * Runs on every member emission, so it also resets the profile rows and office hours after
     * each save or refresh, and then hides the keyboard.
     */
    private void setProfile(Member profile) {
        setProfileImage(profile.getProfileImage(), profile.getId());

        // name, nickname, email, department, position, tel, phone
        profileSettingLayout.setProfile(profile);

        // office_hours start, end
        officeHourSettingLayout.setOfficeHour(profile.getOfficeHours());

        KeyboardUtil.hideKeyboard(getContext(), getView());
    }

    private void setVacation(Vacation vacation) {
        absenceSettingLayout.setVacation(vacation);
    }

    /**
     * Each permission flag from the settings goes to its own section. Edit arrows and buttons
     * appear only where the flag is true.
     */
    private void applySettings(ProfileSetting setting) {
        setProfileImageEditable(setting.isCanEditProfileImage());
        profileSettingLayout.setEditable(setting.isCanEditProfileMember());
        officeHourSettingLayout.setEditable(setting.isCanEditOfficeHours());
        absenceSettingLayout.setEditable(setting.isCanEditVacation());
    }

    private void setProfileImageEditable(boolean editable) {
        profileImageContainer.setEnabled(editable);
        editIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Besides saving, it marks the activity result as OK so the caller can tell the profile
     * changed.
     */
    private void updateMember(Member member) {
        viewModel.updateMember(member);
        setResultOk();
    }

    private void setResultOk() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Touching outside the inputs commits any edit in progress, the same as pressing OK.
     */
    private void setupTouchToSave() {
        KeyboardUtil.hideKeyboardOnTouch(rootView, () -> {
            profileSettingLayout.finishEditing();
        });
    }

    /**
     * Returns early once the activity is gone or finishing. Otherwise the spinner is hidden for
     * any code. -5 and -7 share the network-status message, -6 gets the not-connected message and
     * -2 the order-error message. Any other code shows no toast.
     */
    private void onError(final int errCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        setProgressVisible(false);

        int messageResId;
        switch (errCode) {
            case -7:
            case -5: {
                messageResId = R.string.alert_network_status_exception;
                break;
            }
            case -6: {
                messageResId = R.string.alert_network_status_not_connect_exception;
                break;
            }
            case -2: {
                messageResId = R.string.alert_order_error_exception;
                break;
            }
            default:
                return;
        }

        Toast.makeText(getActivity(), messageResId, Toast.LENGTH_SHORT).show();
    }

    private void showAutoReplyMailOffAlert(boolean off) {
        // Shows the notice only when auto-reply was turned off and the fragment is still attached
        // to a live activity, since the dialog needs a valid context.
        if (off
                && getActivity() != null && !getActivity().isFinishing()
                && isAdded()) {
            DialogFactory.createConfirmDialog(
                    getContext(),
                    getString(R.string.alert_auto_reply_mail_flag_turned_off),
                    null
            ).show();
        }
    }
}
