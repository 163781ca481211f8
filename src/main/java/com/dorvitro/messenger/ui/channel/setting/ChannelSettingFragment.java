/*
 * Shows the settings screen for one channel, with a picture area and a header view, and keeps both
 * in step with an activity-scoped ChannelSettingViewModel. onCreateView reads the channel flags
 * and id from the arguments. onViewCreated finds the views. onActivityCreated then attaches the
 * navigation listener, gets the ViewModel, binds click handlers and starts observing LiveData, in
 * that order. Header callbacks either call the ViewModel or open another activity, and most of
 * them return silently when there is no network. One-shot RxJava lookups are held in a
 * CompositeDisposable that is disposed in onDestroyView.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.entity.ChannelMemberRole;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.ui.channel.ChannelLeaveHelper;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.channel.setting.editor.EditChannelInfoActivity;
import com.dorvitro.messenger.ui.channel.setting.language.LanguageSelectActivity;
import com.dorvitro.messenger.ui.invite.InviteActivity;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.dorvitro.messenger.util.image.AvatarLoader;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileDrawables;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Implements the header listener so that taps and toggles in ChannelSettingHeaderView come back
 * here as onXxx callbacks.
 */
public class ChannelSettingFragment extends Fragment implements ChannelSettingHeaderView.ChannelSettingHeaderListener {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    private static final String ARGS_IS_DORVITRO_NEWS_CHANNEL = "args_is_dorvitro_news_channel";
    private static final String ARGS_IS_DIRECT_CHANNEL = "args_is_direct_channel";
    private static final String ARGS_IS_MY_CHANNEL = "args_is_my_channel";
    private static final String ARGS_CHANNEL_ID = "args_channel_id";

    private View pictureWrap;
    private ImageView pictureImage;
    private TextView pictureTitleView;
    private View editIcon;
    private Toolbar toolbar;
    private ChannelSettingHeaderView headerView;

    /**
     * Comes from the activity's ViewModelProvider, so any other fragment of the same activity that
     * asks for this class gets the same instance and state.
     */
    private ChannelSettingViewModel viewModel;

    /**
     * Created in onCreateView and disposed and nulled in onDestroyView, so it only lives as long
     * as the view.
     */
    private CompositeDisposable compositeDisposable;

    private ViewFragmentHandler navigationListener;

    /**
     * Built in onViewCreated around pictureWrap and fed from onActivityResult.
     */
    private ProfileImagePicker pictureController;

    private String channelId;
    /**
     * Current member id from the tenant context; passed to toggleFavorite along with the channel
     * id.
     */
    private String myMemberId;

    private boolean isNewsChannel;
    private boolean isDirectChannel;
    private boolean isMyChannel;

    /**
     * The flags and id go into the argument bundle rather than fields, because the framework keeps
     * arguments when it recreates the fragment and the fields would be lost.
     */
    public static ChannelSettingFragment newInstance(boolean isDorvitroNewsChannel, boolean isDirectChannel, boolean isMyChannel, String channelId) {
        ChannelSettingFragment fragment = new ChannelSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_DORVITRO_NEWS_CHANNEL, isDorvitroNewsChannel);
        args.putBoolean(ARGS_IS_DIRECT_CHANNEL, isDirectChannel);
        args.putBoolean(ARGS_IS_MY_CHANNEL, isMyChannel);
        args.putString(ARGS_CHANNEL_ID, channelId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments all three flags stay false and channelId stays null.
        if (bundle != null) {
            isNewsChannel = bundle.getBoolean(ARGS_IS_DORVITRO_NEWS_CHANNEL);
            isDirectChannel = bundle.getBoolean(ARGS_IS_DIRECT_CHANNEL);
            isMyChannel = bundle.getBoolean(ARGS_IS_MY_CHANNEL);
            channelId = bundle.getString(ARGS_CHANNEL_ID);
        }

        myMemberId = new RepositoryHolder().getTenantContext().getMemberId();

        // A fresh container is needed on each view creation because onDestroyView disposes the
        // previous one, and a disposed CompositeDisposable disposes anything added to it.
        compositeDisposable = new CompositeDisposable();

        return inflater.inflate(R.layout.fragment_channel_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        pictureWrap = view.findViewById(R.id.picture_wrap);
        pictureImage = view.findViewById(R.id.item_picture);
        pictureTitleView = view.findViewById(R.id.picture_title);
        editIcon = view.findViewById(R.id.item_edit_icon);
        headerView = view.findViewById(R.id.channel_setting_view);
        pictureController = new ProfileImagePicker(this, pictureWrap);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews and observeViewModel depend on the views from onViewCreated and on viewModel,
        // so these calls must stay in this order. If getActivity() is null, viewModel stays unset
        // and observeViewModel will fail.
        attachNavigationListener();
        initViewModel();
        bindViews();
        observeViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        compositeDisposable = null;
        // Dropping the activity reference stops navigation clicks from reaching an activity after
        // the view is gone.
        navigationListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored. Only RESULT_OK reaches the picker.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (pictureController != null) {
            // Passes type 1 with the channel id. In ProfileCropActivity, type 1 is the channel
            // case.
            pictureController.handleActivityResult(this, requestCode, data, 1, channelId);
        }
    }

    private void initViewModel() {
        if (getActivity() != null) {
            viewModel = ViewModelProviders.of(getActivity()).get(ChannelSettingViewModel.class);
        }
    }

    private void bindViews() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        pictureWrap.setOnClickListener(this::onPictureClick);

        // News channels have no editable picture, so the whole picture area is removed from the
        // layout.
        pictureWrap.setVisibility(isNewsChannel ? View.GONE : View.VISIBLE);
        headerView.setListener(this);
        headerView.applyVisibility(isNewsChannel, isDirectChannel);
        headerView.setMe(isMyChannel);
    }

    private void onNavigationClick(View v) {
        if (navigationListener != null) {
            navigationListener.handleFragmentView(v, this);
        }
    }

    private void onPictureClick(View v) {
        // The picker opens only for channels that are neither direct nor the user's own. When the
        // channel is archived, applyArchivedState also disables pictureWrap.
        if (!isDirectChannel && !isMyChannel && pictureController != null) {
            pictureController.requestImagePick();
        }
    }

    private void observeViewModel() {
        // Observers follow the view's lifecycle, not this fragment's.
        viewModel.getSubject().observe(getViewLifecycleOwner(), this::setTitle);
        viewModel.getDescription().observe(getViewLifecycleOwner(), this::setDescription);
        viewModel.getStarred().observe(getViewLifecycleOwner(), this::applyStarred);
        viewModel.getArchived().observe(getViewLifecycleOwner(), this::applyArchivedState);
        viewModel.getLanguage().observe(getViewLifecycleOwner(), this::setChannelName);
        viewModel.getTranslationEnabled().observe(getViewLifecycleOwner(), this::updateShowPreview);
        viewModel.getMessengerEnabled().observe(getViewLifecycleOwner(), this::updateShowBadge);
        viewModel.getNotificationType().observe(getViewLifecycleOwner(), this::updateNotificationType);
        // Each thumbnail value goes through applyHeaderColor, which chooses between a colored
        // circle with an initial and a loaded image.
        viewModel.getThumbnailSource().observe(getViewLifecycleOwner(), this::applyHeaderColor);
        viewModel.getAdminUsage().observe(getViewLifecycleOwner(), this::updateLocked);
        viewModel.getMemberRole().observe(getViewLifecycleOwner(), this::updateMemberRole);
    }

    private void attachNavigationListener() {
        // If the activity does not implement ViewFragmentHandler, navigationListener stays null
        // and toolbar navigation clicks do nothing.
        if (getActivity() instanceof ViewFragmentHandler) {
            navigationListener = (ViewFragmentHandler) getActivity();
        } else {
            BaseLog.e("Activity should be implements OnFullScreenNavigationButtonClickListener.");
        }
    }

    private void setTitle(String title) {
        headerView.setSubject(title);
    }

    private void setDescription(CharSequence title) {
        headerView.setDescription(title);
    }

    private void updateShowBadge(Boolean isShowBadge) {
        // A null LiveData value, for example before the first emission, is treated as false.
        boolean show = isShowBadge != null ? isShowBadge.booleanValue() : false;
        headerView.setTranslateAvailable(show);
    }

    private void updateShowPreview(Boolean isShowPreview) {
        boolean show = isShowPreview != null ? isShowPreview.booleanValue() : false;
        headerView.setTranslateOn(show);
    }

    private void setChannelName(String channelName) {
        headerView.setLanguage(channelName);
    }

    private void applyStarred(Boolean isStarred) {
        headerView.setStarred(isStarred != null ? isStarred : false);
    }

    private void updateNotificationType(NotificationType notiType) {
        // The push switch is on only for LOUD. Any other type, or null, turns it off, and calling
        // equals on the constant keeps null from throwing.
        headerView.setPushChecked(NotificationType.LOUD.equals(notiType));
    }

    private void applyArchivedState(boolean isArchived) {
        headerView.setArchived(isArchived);
        pictureWrap.setEnabled(!isArchived);
        // The edit icon is shown only for a channel that is not direct, not the user's own and not
        // archived. This matches the checks in onPictureClick.
        editIcon.setVisibility(isDirectChannel || isMyChannel || isArchived ? View.GONE : View.VISIBLE);
    }

    private void updateLocked(Boolean isLocked) {
        headerView.setAdminChecked(isLocked != null ? isLocked : false);
    }

    private void updateMemberRole(ChannelMemberRole channelMemberRole) {
        headerView.setMyMemberRole(channelMemberRole);
    }

    /**
     * Chooses how to draw the picture from one string. "0" draws a circle in a color picked from
     * the channel id. A hex string such as "3366FF" parses to #3366FF and uses that color.
     * Anything that does not parse is loaded as an image source. A value that parses to 0, such as
     * "00000000", also ends up in the image branch.
     */
    private void applyHeaderColor(String thumbnailSource) {
        int headerColorDefault = parseColorOrZero(thumbnailSource);
        if (isDefaultColor(thumbnailSource)) {
            applyIconColor(0);
        } else if (headerColorDefault != 0) {
            applyIconColor(headerColorDefault);
        } else {
            setProfileImage(thumbnailSource);
        }
    }

    private boolean isDefaultColor(String thumbnailSource) {
        return "0".equals(thumbnailSource);
    }

    private int parseColorOrZero(String source) {
        try {
            // The "#" prefix means only hex forms parse. Unknown input, including null (which
            // becomes "#null"), throws IllegalArgumentException and is mapped to 0.
            return Color.parseColor("#" + source);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private void applyIconColor(int headerColor) {
        if (headerColor == 0) {
            // 0 stands for "no explicit color", so a color is picked from the channel id and the
            // news flag instead.
            headerColor = AvatarLoader.pickColor(getActivity(), channelId, isNewsChannel);
        }
        // Uses the header's current display title. When the title is not empty, its first
        // character is drawn on the colored circle; otherwise a stream or group icon is drawn.
        String titleText = headerView.getDisplayTitle().toString();
        if (!TextUtils.isEmpty(titleText)) {
            // Clears any earlier image so that the initial letter is not covered.
            pictureImage.setImageDrawable(null);
            pictureTitleView.setVisibility(View.VISIBLE);
            pictureTitleView.setText(titleText.substring(0, 1));
        } else {
            // This branch clears the text but does not change the title view's visibility.
            pictureTitleView.setText("");
            pictureImage.setImageResource(isNewsChannel ? R.drawable.ic_stream : R.drawable.ic_group);
        }
        pictureImage.setBackground(ProfileDrawables.circleDrawable(headerColor));
    }

    private void setProfileImage(String thumbnailSource) {
        pictureTitleView.setVisibility(View.GONE);
        // The circle in the channel's picked color is the drawable handed to the loader, and resId
        // is passed alongside it as the icon resource.
        GradientDrawable drawable = ProfileDrawables.circleDrawable(AvatarLoader.pickColor(getActivity(), channelId, isNewsChannel));
        int resId = (isDirectChannel) ? R.drawable.ic_nothumbnail : R.drawable.ic_group;
        ImageLoader2.loadWithDrawableFallback(drawable, thumbnailSource, pictureImage, resId);
    }

    @Override
    public void onStarClick() {
        viewModel.toggleFavorite(channelId, myMemberId);
    }

    @Override
    public void onInviteClick() {
        // Offline taps are ignored without feedback. The same guard is used for leave, push,
        // translate, admin and archive.
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        subscribeInviteMembers();
    }

    @Override
    public void onLeaveClick() {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        observeLeaveState();
    }

    @Override
    public void onLanguageClick() {
        onLanguageChangeRequested();
    }

    @Override
    public void onSubjectClick() {
        // Edit type 1 opens the subject editor and edit type 2 (onDescriptionClick) opens the
        // description editor. Both are read from the "edit_type" extra.
        openEditChannel(1);
    }

    @Override
    public void onDescriptionClick() {
        openEditChannel(2);
    }

    @Override
    public void onPushChecked(boolean isChecked) {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }
        viewModel.changePushOption(channelId, isChecked);
    }

    @Override
    public void onTranslateChecked(boolean isChecked) {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }
        viewModel.changeTranslateOption(channelId, isChecked);
    }

    @Override
    public void onAdminChecked(boolean prevChecked) {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        // Passes the switch value it received, named prevChecked, straight to the ViewModel.
        viewModel.setAdminMode(channelId, prevChecked);
    }

    @Override
    public void onArchiveConfirmed(boolean prevChecked) {
        if (!NetworkUtil2.isNetworkConnected()) {
            return;
        }

        viewModel.setArchived(channelId, prevChecked);
    }

    private void subscribeInviteMembers() {
        // Loads the member ids once and opens the invite screen on the main thread, as
        // startActivity needs. Errors are only logged, so a failed load opens nothing.
        compositeDisposable.add(viewModel.getChannelMemberIds()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openInviteScreen, throwable -> BaseLog.e("Could not load channel member ids.")));
    }

    private void openInviteScreen(List<String> memberIds) {
        startActivity(InviteActivity.createIntentWithMembers(getActivity(), channelId, memberIds, false));
        AnalyticsHolder.logScreen(Screen.ChannelSettingInviteMember);
    }


    private void onLanguageChangeRequested() {
        // The screen is logged before the language is loaded, so it is logged even when the load
        // fails.
        AnalyticsHolder.logScreen(Screen.ChannelSettingChangeLanguage);

        compositeDisposable.add(viewModel.getChannelLanguage(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openLanguageSelect, throwable -> BaseLog.e("Could not load channel language.")));
    }

    private void openLanguageSelect(String curLanguageCode) {
        Intent intent = new Intent(getActivity(), LanguageSelectActivity.class);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_language_code", curLanguageCode);
        startActivity(intent);
    }

    private void openEditChannel(int editType) {
        Intent intent = new Intent(getActivity(), EditChannelInfoActivity.class);
        intent.putExtra("edit_type", editType);
        intent.putExtra("extra_channel_id", channelId);
        // Takes the current LiveData values, which are null if nothing has been emitted yet.
        intent.putExtra("extra_chat_subject", viewModel.getSubject().getValue());
        intent.putExtra("extra_chat_desc", viewModel.getDescription().getValue());
        startActivity(intent);
    }

    private void observeLeaveState() {
        // Uses the fragment, not the view, as lifecycle owner. Each leave tap registers a further
        // observer on the LiveData this call returns.
        viewModel.getLeaveState(channelId).observe(this, (leaveState) -> handleLeaveState(leaveState));
    }

    private void handleLeaveState(LeaveState leaveState) {
        // Hands leaveChannel to the helper as the action its dialog runs. This fragment does not
        // itself check the leave state.
        ChannelLeaveHelper.showLeaveDialog(getActivity(), leaveState, () -> leaveChannel());
    }

    private void leaveChannel() {
        viewModel.leaveChannel(channelId);
    }

}
