/*
 * Base class for the settings screen's binding: it holds final references to the views the layout
 * names and a protected @Bindable SettingViewModel. A subclass built by the data-binding framework
 * finds the views, passes them to the protected constructor and implements setViewModel together
 * with the binding logic. Outside code reaches the settings views through these public fields and
 * sets the model through setViewModel.
 */
package com.dorvitro.messenger.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class SettingBinding extends ViewDataBinding {
    @Bindable
    protected com.dorvitro.messenger.ui.main.setting.SettingViewModel mViewModel;
    @NonNull
    public final android.widget.LinearLayout alarmLayout;
    @NonNull
    public final android.widget.LinearLayout badgeLayout;
    @NonNull
    public final android.widget.ImageView arrowIcon;
    @NonNull
    public final android.widget.LinearLayout blockLayout;
    @NonNull
    public final android.widget.TextView emailText;
    @NonNull
    public final android.widget.TextView footerText;
    @NonNull
    public final android.widget.LinearLayout lockLayout;
    /**
     * Typed ConstraintLayout, unlike the other containers here, which are LinearLayouts.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    public final android.widget.LinearLayout previewLayout;
    @NonNull
    public final android.widget.LinearLayout quietLayout;
    @NonNull
    public final android.widget.LinearLayout dndLayout;
    @NonNull
    public final android.widget.TextView lockText;
    @NonNull
    public final android.widget.LinearLayout vibrateLayout;
    @NonNull
    public final android.widget.ImageView badgeIcon;
    @NonNull
    public final android.widget.ImageView lockIcon;
    @NonNull
    public final android.widget.LinearLayout profileLayout;
    @NonNull
    public final android.widget.TextView nameText;
    /**
     * blockSwitch, previewSwitch and quietSwitch are the only Switch views held by this base
     * class.
     */
    @NonNull
    public final android.widget.Switch blockSwitch;
    @NonNull
    public final android.widget.LinearLayout muteLayout;
    @NonNull
    public final android.widget.TextView previewText;
    @NonNull
    public final android.widget.ImageView previewIcon;
    @NonNull
    public final android.widget.LinearLayout soundLayout;
    @NonNull
    public final android.widget.Switch previewSwitch;
    @NonNull
    public final android.widget.LinearLayout statusLayout;
    @NonNull
    public final android.widget.Switch quietSwitch;
    @NonNull
    public final android.widget.TextView vibrateText;
    @NonNull
    public final android.widget.TextView versionText;
    @NonNull
    public final android.widget.TextView labelText;
    /**
     * _localFieldCount tells ViewDataBinding how many observable slots to reserve; the view
     * parameters are assigned one to one to the fields of the same name.
     */
    protected SettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout alarmLayout
        , android.widget.LinearLayout badgeLayout
        , android.widget.ImageView arrowIcon
        , android.widget.LinearLayout blockLayout
        , android.widget.TextView emailText
        , android.widget.TextView footerText
        , android.widget.LinearLayout lockLayout
        , androidx.constraintlayout.widget.ConstraintLayout container
        , android.widget.LinearLayout previewLayout
        , android.widget.LinearLayout quietLayout
        , android.widget.LinearLayout dndLayout
        , android.widget.TextView lockText
        , android.widget.LinearLayout vibrateLayout
        , android.widget.ImageView badgeIcon
        , android.widget.ImageView lockIcon
        , android.widget.LinearLayout profileLayout
        , android.widget.TextView nameText
        , android.widget.Switch blockSwitch
        , android.widget.LinearLayout muteLayout
        , android.widget.TextView previewText
        , android.widget.ImageView previewIcon
        , android.widget.LinearLayout soundLayout
        , android.widget.Switch previewSwitch
        , android.widget.LinearLayout statusLayout
        , android.widget.Switch quietSwitch
        , android.widget.TextView vibrateText
        , android.widget.TextView versionText
        , android.widget.TextView labelText
    ) {
        // The super call must come first, as Java requires; the views are stored after it so that
        // each final field is set exactly once.
        super(_bindingComponent, _root, _localFieldCount);
        this.alarmLayout = alarmLayout;
        this.badgeLayout = badgeLayout;
        this.arrowIcon = arrowIcon;
        this.blockLayout = blockLayout;
        this.emailText = emailText;
        this.footerText = footerText;
        this.lockLayout = lockLayout;
        this.container = container;
        this.previewLayout = previewLayout;
        this.quietLayout = quietLayout;
        this.dndLayout = dndLayout;
        this.lockText = lockText;
        this.vibrateLayout = vibrateLayout;
        this.badgeIcon = badgeIcon;
        this.lockIcon = lockIcon;
        this.profileLayout = profileLayout;
        this.nameText = nameText;
        this.blockSwitch = blockSwitch;
        this.muteLayout = muteLayout;
        this.previewText = previewText;
        this.previewIcon = previewIcon;
        this.soundLayout = soundLayout;
        this.previewSwitch = previewSwitch;
        this.statusLayout = statusLayout;
        this.quietSwitch = quietSwitch;
        this.vibrateText = vibrateText;
        this.versionText = versionText;
        this.labelText = labelText;
    }
    /**
     * Left to the subclass, which owns the dirty flags and decides which views to refresh when the
     * model is replaced.
     */
    public abstract void setViewModel(@Nullable com.dorvitro.messenger.ui.main.setting.SettingViewModel viewModel);
}
