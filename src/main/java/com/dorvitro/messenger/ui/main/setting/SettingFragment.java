/*
 * The settings tab's controller. onCreateView builds SettingViewModel through its factory from the
 * tenant context and repositories, then inflates the data-binding layout; onViewCreated relies on
 * the binding and view model made there, wires clicks and observes the view model's LiveData for
 * the switches, profile, logout and errors. onResume reloads the member each time the tab returns.
 * Logout runs as a chain: the confirm dialog calls registerPush, the view model reports through
 * getPushRegistered, and onLoggedOut hands the tenant id to the activity-scoped TenantViewModel.
 */
package com.dorvitro.messenger.ui.main.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.databinding.SettingBinding;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.network.DebugPreference;
import com.dorvitro.messenger.ui.about.AboutActivity;
import com.dorvitro.messenger.ui.channel.setting.language.LanguageSelectActivity;
import com.dorvitro.messenger.ui.debug.DebugPreferencesFragment;
import com.dorvitro.messenger.ui.main.drawer.TenantViewModel;
import com.dorvitro.messenger.ui.main.listener.ChannelListCallback;
import com.dorvitro.messenger.ui.main.setting.alarm.NoAlarmSettingActivity;
import com.dorvitro.messenger.ui.main.setting.sound.SoundSelectActivity;
import com.dorvitro.messenger.ui.profile.setting.ProfileSettingActivity;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.repository.RepositoryHolder;

/**
 * The settings tab. The data-binding layout shows the notification type, the VoIP notification
 * switch, the sound and language names and the tenant's logout label from SettingViewModel; this
 * fragment wires the rows that open other screens or change a local switch: own profile, news,
 * sound, vibrate, do-not-disturb, notification permission, send with Enter, language, about,
 * debug mode, feedback and logout.
 */
public class SettingFragment extends Fragment {

    /**
     * Set in onCreateView and used by onViewCreated, so it is null before the view exists.
     */
    private SettingBinding binding;
    private SettingViewModel viewModel;
    /**
     * The tenant context: its member id opens the own profile and its tenant id is handed on after
     * logout.
     */
    private LoginRepository accountManager;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh holder on each view creation; its tenant context goes both to the view model
        // factory and to accountManager.
        RepositoryHolder holder = new RepositoryHolder();
        accountManager = holder.getTenantContext();

        SettingViewModel.SettingViewModelFactory factory = new SettingViewModel.SettingViewModelFactory(
                new SettingActionsImpl(DataComponent.getSettingRepository()),
                accountManager,
                holder.getSettingRepository(),
                DataComponent.getMessengerMemberRepository());
        // Scoped to this fragment, so the factory only runs when no SettingViewModel exists yet;
        // after a configuration change the existing one and its repositories are reused.
        viewModel = ViewModelProviders.of(this, factory).get(SettingViewModel.class);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, container, false);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the layout's LiveData bindings update, and stop when the view is destroyed rather
        // than when the fragment is.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        view.findViewById(R.id.btn_profile).setOnClickListener(v ->
                startActivity(ProfileSettingActivity.createIntent(requireContext(), accountManager.getMemberId())));
        view.findViewById(R.id.btn_setting_sound).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SoundSelectActivity.class)));
        view.findViewById(R.id.btn_setting_no_alarm_time).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), NoAlarmSettingActivity.class)));
        view.findViewById(R.id.btn_permission_setting).setOnClickListener(v -> openNotificationSettings());
        view.findViewById(R.id.select_lang_layout).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), LanguageSelectActivity.class)));
        view.findViewById(R.id.btn_about).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), AboutActivity.class)));
        // A long press on About turns debug mode on; the debug row then stays.
        view.findViewById(R.id.btn_about).setOnLongClickListener(v -> enableDebugMode(view));
        // The debug row is only visible after debug mode is enabled, either stored earlier or by
        // the long press on About.
        view.findViewById(R.id.btn_debug_mode).setOnClickListener(v -> openDebugScreen());
        view.findViewById(R.id.btn_feedback).setOnClickListener(v -> sendFeedback());
        binding.vibrateText.setOnClickListener(v -> confirmLogout());

        Switch newsSwitch = view.findViewById(R.id.news_switch);
        // Observed with the view's lifecycle so a recreated view gets fresh observers;
        // Boolean.TRUE.equals shows a null value as unchecked.
        viewModel.getNotificationEnabled().observe(getViewLifecycleOwner(), enabled ->
                setChecked(newsSwitch, Boolean.TRUE.equals(enabled), (b, checked) -> viewModel.setNewsEnabled(checked)));

        Switch vibrateSwitch = view.findViewById(R.id.switch_vibrate);
        // toggle() fires the listener that setChecked installed, so tapping the row reaches the
        // view model just like tapping the switch.
        view.findViewById(R.id.btn_setting_vibrate).setOnClickListener(v -> vibrateSwitch.toggle());
        viewModel.getMessagePreviewEnabled().observe(getViewLifecycleOwner(), enabled ->
                setChecked(vibrateSwitch, Boolean.TRUE.equals(enabled), (b, checked) -> viewModel.setMessagePreviewEnabled(checked)));

        Switch sendWithEnterSwitch = view.findViewById(R.id.send_with_enter_switch);
        viewModel.getMentionPreviewEnabled().observe(getViewLifecycleOwner(), enabled ->
                setChecked(sendWithEnterSwitch, Boolean.TRUE.equals(enabled), (b, checked) -> viewModel.setMentionPreviewEnabled(checked)));

        // Read once per view creation; enabling debug mode later shows the row directly in
        // enableDebugMode.
        view.findViewById(R.id.frame_debug_mode)
                .setVisibility(DebugPreference.getInstance().isDebugMode() ? View.VISIBLE : View.GONE);

        viewModel.getMember().observe(getViewLifecycleOwner(), member -> bindProfile(view, member));
        // A true value here marks the end of the logout chain started in confirmLogout.
        viewModel.getPushRegistered().observe(getViewLifecycleOwner(), this::onLoggedOut);
        viewModel.getError().observe(getViewLifecycleOwner(), this::showError);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in the profile screen show when the user comes
        // back.
        viewModel.refreshMember(false);
    }

    /**
     * The listener is set after the state, so showing a stored value sends nothing to the server.
     */
    private static void setChecked(Switch view, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // Detaching first matters because setChecked fires the current listener; otherwise showing
        // a stored value would call the view model's setter.
        view.setOnCheckedChangeListener(null);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(listener);
    }

    private void bindProfile(View view, Member member) {
        // The member is null until the first load, and the view then keeps the layout's defaults.
        if (member == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.name_text_view)).setText(member.getName());
        ((TextView) view.findViewById(R.id.nickname_text_view)).setText(member.getNickname());
        ImageView picture = view.findViewById(R.id.item_picture);
        if (!TextUtils.isEmpty(member.getProfileImage())) {
            // The stored image is a path appended to the server's base URL; if loading fails the
            // no-thumbnail drawable shows instead.
            ImageLoader2.loadWithErrorResource(HttpClientFactory.getBaseUrl() + member.getProfileImage(), picture, R.drawable.ic_nothumbnail);
        } else {
            // Set explicitly so a picture loaded for an earlier member value does not stay when
            // the image is now empty.
            picture.setImageResource(R.drawable.ic_nothumbnail);
        }
    }

    private void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE tells the system settings screen which app's notification page to
        // open.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        startActivity(intent);
    }

    private boolean enableDebugMode(View view) {
        DebugPreference.getInstance().enableDebugMode();
        view.findViewById(R.id.frame_debug_mode).setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so the click listener does not also open About.
        return true;
    }

    private void openDebugScreen() {
        // Added over android.R.id.content, the whole activity content, and put on the back stack
        // so Back removes it.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DebugPreferencesFragment())
                .addToBackStack(null)
                .commit();
    }

    private void sendFeedback() {
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@service.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.setting_feedback_subject));
        startActivity(Intent.createChooser(intent, getString(R.string.setting_feedback_subject)));
    }

    /**
     * Logging out refreshes this tenant's push registration and signs out; the activity's tenant
     * check then drops the tenant's stored item and starts over (at the login when none is left).
     */
    private void confirmLogout() {
        // The logout label confirms; only that button starts registerPush.
        DialogFactory.createTwoButtonDialog(requireContext(), null,
                getString(R.string.setting_logout_confirm),
                R.string.dialog_label_logout, R.string.dialog_label_cancel)
                .setConfirmListener(() -> viewModel.registerPush(requireContext()))
                .show();
    }

    private void onLoggedOut(Boolean loggedOut) {
        // Only a true value acts; the activity check skips the handoff if the fragment is no
        // longer attached.
        if (Boolean.TRUE.equals(loggedOut) && getActivity() != null) {
            // Activity-scoped so the drawer and activity see the same TenantViewModel, which
            // decides where the app goes once this tenant is signed out.
            ViewModelProviders.of(getActivity()).get(TenantViewModel.class).checkTenant(false, accountManager.getTenantId());
        }
    }

    private void showError(DMException error) {
        // Errors are shown only by a host activity that implements ChannelListCallback; otherwise
        // they are dropped here.
        if (error != null && getActivity() instanceof ChannelListCallback) {
            ((ChannelListCallback) getActivity()).showChannelError(error.getErrorCode(), error.getUrl());
        }
    }
}
