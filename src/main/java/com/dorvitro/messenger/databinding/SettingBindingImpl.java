/*
 * Binds the settings screen's views to a SettingViewModel. Seven LiveData values drive texts and
 * visibilities, and five clicks write notification choices back to the view model. setViewModel,
 * invalidateAll and the onFieldChange handlers record changes as bits in mDirtyFlags and ask for a
 * rebind; executeBindings then takes and clears those bits, re-reads only the affected LiveData
 * and pushes the results into the views. Each LiveData has a fixed observation slot from 0 to 6,
 * and that number is also its bit position, so onFieldChange, the per-slot handlers and the
 * updateLiveDataRegistration calls must stay in step. Click listeners are attached only on a full
 * invalidation and look up mViewModel at click time, so swapping the view model needs no
 * re-attaching.
 */
package com.dorvitro.messenger.databinding;

import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.NotificationType;
import com.dorvitro.messenger.ui.main.setting.SettingViewModel;

/**
 * The binding is its own IndexedClickCallback, so all five click listeners route through
 * onIndexedClick and are told apart only by their index.
 */
public class SettingBindingImpl extends SettingBinding implements com.dorvitro.messenger.binding.callback.IndexedClickListener.IndexedClickCallback {

    /**
     * The layout has no included layouts, so mapBindings gets no include data.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the array that mapBindings fills. Slots below 18 are not
     * listed here; the constructors still read them and clear each such view's tag after taking
     * it.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, the view with id btn_profile lands in bindings[18], which the private
        // constructor passes to the base class as a ConstraintLayout.
        sViewsWithIds.put(R.id.btn_profile, 18);
        sViewsWithIds.put(R.id.bg_circle, 19);
        sViewsWithIds.put(R.id.item_picture, 20);
        sViewsWithIds.put(R.id.name_text_view, 21);
        sViewsWithIds.put(R.id.nickname_text_view, 22);
        sViewsWithIds.put(R.id.profile_narrow_btn, 23);
        sViewsWithIds.put(R.id.news_wrap, 24);
        sViewsWithIds.put(R.id.news_switch, 25);
        sViewsWithIds.put(R.id.alarm_setting_layout, 26);
        sViewsWithIds.put(R.id.btn_setting_sound, 27);
        sViewsWithIds.put(R.id.btn_setting_vibrate, 28);
        sViewsWithIds.put(R.id.switch_vibrate, 29);
        sViewsWithIds.put(R.id.icon_vibrate_arrow, 30);
        sViewsWithIds.put(R.id.alarm_permission_layout, 31);
        sViewsWithIds.put(R.id.btn_permission_setting, 32);
        sViewsWithIds.put(R.id.btn_setting_no_alarm_time, 33);
        sViewsWithIds.put(R.id.send_with_enter_wrap, 34);
        sViewsWithIds.put(R.id.send_with_enter_switch, 35);
        sViewsWithIds.put(R.id.select_lang_layout, 36);
        sViewsWithIds.put(R.id.btn_about, 37);
        sViewsWithIds.put(R.id.tv_app_version, 38);
        sViewsWithIds.put(R.id.frame_debug_mode, 39);
        sViewsWithIds.put(R.id.btn_debug_mode, 40);
        sViewsWithIds.put(R.id.btn_feedback, 41);
    }
    // views
    private final android.widget.FrameLayout frameRoot;
    /**
     * These views are updated by executeBindings or receive click listeners there, and each comes
     * from a fixed bindings slot in the private constructor.
     */
    private final android.widget.LinearLayout alarmSettingLayout;
    private final android.widget.LinearLayout alarmPermissionLayout;
    private final android.widget.ImageView bgCircle;
    private final android.widget.LinearLayout btnAbout;
    private final android.widget.ImageView iconVibrateArrow;
    private final android.widget.TextView tvAppVersion;
    private final android.widget.LinearLayout btnSettingSound;
    private final android.widget.ImageView btnSettingNoAlarmTime;
    private final android.widget.LinearLayout btnSettingVibrate;
    private final android.widget.ImageView switchVibrate;
    private final android.widget.LinearLayout btnFeedback;
    private final android.widget.ImageView itemPicture;
    private final android.widget.LinearLayout sendWithEnterWrap;
    // listeners
    private final View.OnClickListener onClickNever;
    /**
     * The link between each listener field and its callback index is set only by the constructor;
     * for example onClickNever carries index 4, which turns voip notifications off in
     * onIndexedClick.
     */
    private final View.OnClickListener onClickMentioned;
    private final View.OnClickListener onClickLoud;
    private final View.OnClickListener onClickAbout;
    private final View.OnClickListener onClickVibrate;

    public SettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root and fills an array of 42 slots, indices 0 to 41. The private
        // constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private SettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed LiveData slots, matching cases 0 to 6 in onFieldChange. Any
        // slot holding a different view type than its cast fails with ClassCastException at
        // construction.
        super(bindingComponent, root, 7
            , (android.widget.LinearLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[41]
            , (android.widget.LinearLayout) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[21]
            , (android.widget.Switch) bindings[25]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[22]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.Switch) bindings[35]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.Switch) bindings[29]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[9]
            );
        // Views taken from the lower slots have their tags cleared once they are captured.
        // setRootTag then stores this binding on the root view.
        this.vibrateText.setTag(null);
        this.previewLayout.setTag(null);
        // Slot 0 holds the root FrameLayout.
        this.frameRoot = (android.widget.FrameLayout) bindings[0];
        this.frameRoot.setTag(null);
        this.alarmSettingLayout = (android.widget.LinearLayout) bindings[10];
        this.alarmSettingLayout.setTag(null);
        this.alarmPermissionLayout = (android.widget.LinearLayout) bindings[11];
        this.alarmPermissionLayout.setTag(null);
        this.bgCircle = (android.widget.ImageView) bindings[12];
        this.bgCircle.setTag(null);
        this.btnAbout = (android.widget.LinearLayout) bindings[13];
        this.btnAbout.setTag(null);
        this.iconVibrateArrow = (android.widget.ImageView) bindings[14];
        this.iconVibrateArrow.setTag(null);
        this.tvAppVersion = (android.widget.TextView) bindings[16];
        this.tvAppVersion.setTag(null);
        this.btnSettingSound = (android.widget.LinearLayout) bindings[2];
        this.btnSettingSound.setTag(null);
        this.btnSettingNoAlarmTime = (android.widget.ImageView) bindings[3];
        this.btnSettingNoAlarmTime.setTag(null);
        this.btnSettingVibrate = (android.widget.LinearLayout) bindings[4];
        this.btnSettingVibrate.setTag(null);
        this.switchVibrate = (android.widget.ImageView) bindings[5];
        this.switchVibrate.setTag(null);
        this.btnFeedback = (android.widget.LinearLayout) bindings[6];
        this.btnFeedback.setTag(null);
        this.itemPicture = (android.widget.ImageView) bindings[7];
        this.itemPicture.setTag(null);
        this.sendWithEnterWrap = (android.widget.LinearLayout) bindings[8];
        this.sendWithEnterWrap.setTag(null);
        this.versionText.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // listeners
        onClickNever = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 4);
        // Indices 1 to 5 match the cases in onIndexedClick. Passing this makes every click call
        // back into that method.
        onClickMentioned = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 3);
        onClickLoud = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 2);
        onClickAbout = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 5);
        onClickVibrate = new com.dorvitro.messenger.binding.callback.IndexedClickListener(this, 1);
        // This schedules the first pass, which attaches the listeners. mViewModel is still null
        // here, so unless setViewModel runs first, every LiveData-driven value takes its
        // missing-value default.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 alone is enough, because every block mask in executeBindings (0x181,
                // 0x182, 0x184, 0x188, 0x190, 0x1a0, 0x1c0 and 0x100 itself) contains it, so the
                // next pass redoes every view update. Assigning instead of OR-ing also replaces
                // the initial -1.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own bits are checked, since the layout includes no child
            // bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 8 is the only variable id accepted. Any other id returns false and leaves the binding
        // unchanged.
        if (8 == variableId) {
            setViewModel((com.dorvitro.messenger.ui.main.setting.SettingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.dorvitro.messenger.ui.main.setting.SettingViewModel ViewModel) {
        // The field is written before bit 0x80 is set. Because 0x80 is in every LiveData block
        // mask, the next pass re-reads and re-registers all seven LiveData from the new view
        // model. Bit 0x100 stays clear, so listeners are not re-attached; they need no
        // re-attaching because they read mViewModel on each click.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Notifies observers of this binding's property 8 and then asks for the rebind that
        // applies the 0x80 bit.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passed to updateLiveDataRegistration, and
        // each case casts to the LiveData type registered there. An unknown slot returns false, so
        // no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onAlarmEnabledChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onNameTextChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onNotificationTypeChanged((androidx.lifecycle.LiveData<com.dorvitro.messenger.entity.NotificationType>) object, fieldId);
            case 3 :
                return onSendWithEnterChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onVersionTextChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onDebugModeChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onTenantNameChanged((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onAlarmEnabledChanged(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelAlarmEnabled, int fieldId) {
        // Only fieldId 0, a change to the LiveData's value, sets slot 0's bit 0x1. Returning true
        // makes the base class request a rebind; any other fieldId is ignored.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onNameTextChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDisplayName, int fieldId) {
        // Slot 1 holds the displayName LiveData, and its bit 0x2 refreshes footerText.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onNotificationTypeChanged(androidx.lifecycle.LiveData<com.dorvitro.messenger.entity.NotificationType> ViewModelNotificationType, int fieldId) {
        // Slot 2 holds notificationType. The single bit 0x4 refreshes all four visibilities
        // derived from it.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSendWithEnterChanged(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelVoipNotificationEnabled, int fieldId) {
        // Slot 3 is registered with the voipNotificationEnabled LiveData, so bit 0x8 refreshes
        // bgCircle and iconVibrateArrow.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onVersionTextChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSoundName, int fieldId) {
        // Slot 4 holds the soundName LiveData, and bit 0x10 refreshes tvAppVersion's text.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDebugModeChanged(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelMessengerEnabled, int fieldId) {
        // Slot 5 holds messengerEnabled, and bit 0x20 drives previewLayout's visibility.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTenantNameChanged(androidx.lifecycle.LiveData<java.lang.String> ViewModelTenantName, int fieldId) {
        // Slot 6 holds tenantName. Bit 0x40 rebuilds both the HTML sentence and the plain tenant
        // text.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and cleared under the lock. A LiveData change arriving while this
        // method runs sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mViewModel is read once per pass. When it is null, every LiveData reference stays null
        // and each block below falls back to its missing-value result.
        SettingViewModel viewModel = mViewModel;
        // The visibility locals start at 0, which is View.VISIBLE, but each is applied only when
        // the block computing it has run.
        int alarmEnabledVisibility = 0;
        int neverVisibility = 0;
        int notNeverVisibility = 0;
        int loudVisibility = 0;
        int mentionedVisibility = 0;
        int voipEnabledVisibility = 0;
        int voipDisabledVisibility = 0;
        int messengerEnabledVisibility = 0;
        String viewModelDisplayNameGetValue = null;
        String viewModelSoundNameGetValue = null;
        String viewModelTenantNameGetValue = null;
        boolean viewModelTenantNameIsNull = false;
        LiveData<Boolean> viewModelAlarmEnabled = null;
        MutableLiveData<String> viewModelDisplayName = null;
        LiveData<NotificationType> viewModelNotificationType = null;
        LiveData<Boolean> viewModelVoipNotificationEnabled = null;
        MutableLiveData<String> viewModelSoundName = null;
        LiveData<Boolean> viewModelMessengerEnabled = null;
        LiveData<String> viewModelTenantName = null;
        Spanned logoutWithTenantText = null;
        String tenantNameText = null;

        // 0x1ff covers bits 0 to 8. If none of them is set, no block runs and the view updates
        // below find nothing to do.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x181 is slot bit 0x1 plus view model bit 0x80 plus full-invalidation bit 0x100, the
            // pattern every block repeats with its own slot bit.
            if ((dirtyFlags & 0x181L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.alarmEnabled
                        viewModelAlarmEnabled = viewModel.getNotificationEnabled();
                    }
                    // Registering even a null reference keeps slot 0 matched to the current view
                    // model: an old LiveData stops being observed when the view model changes or
                    // becomes null.
                    updateLiveDataRegistration(0, viewModelAlarmEnabled);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.alarmEnabled.getValue())
                    boolean alarmEnabled = ViewDataBinding.safeUnbox(viewModelAlarmEnabled != null ? viewModelAlarmEnabled.getValue() : null);

                // Bits ORed into the local copy here only mark which branch was taken. The view
                // updates at the end test the low masks, not these bits.
                if ((dirtyFlags & 0x181L) != 0) {
                    if (alarmEnabled) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.alarmEnabled.getValue()) ? View.VISIBLE : View.GONE
                    alarmEnabledVisibility = alarmEnabled ? View.VISIBLE : View.GONE;
            }


            // With a null view model or a null LiveData value, the text stays null and footerText
            // receives null.
            if ((dirtyFlags & 0x182L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.displayName
                        viewModelDisplayName = viewModel.getDisplayName();
                    }
                    updateLiveDataRegistration(1, viewModelDisplayName);

                    if (viewModelDisplayName != null) {
                        // read viewModel.displayName.getValue()
                        viewModelDisplayNameGetValue = viewModelDisplayName.getValue();
                    }
            }


            if ((dirtyFlags & 0x184L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.notificationType
                        viewModelNotificationType = viewModel.getNotificationType();
                    }
                    updateLiveDataRegistration(2, viewModelNotificationType);

                    NotificationType viewModelNotificationTypeGetValue = null;
                    if (viewModelNotificationType != null) {
                        // read viewModel.notificationType.getValue()
                        viewModelNotificationTypeGetValue = viewModelNotificationType.getValue();
                    }


                    // The comparisons use ==, so a match needs the very constant object. A null
                    // value makes all three false, which gives never GONE, not-never VISIBLE, loud
                    // GONE and mentioned GONE.
                    boolean isNever = viewModelNotificationTypeGetValue == NotificationType.NEVER;
                    boolean isLoud = viewModelNotificationTypeGetValue == NotificationType.LOUD;
                    boolean isMentioned = viewModelNotificationTypeGetValue == NotificationType.MENTIONED;

                if ((dirtyFlags & 0x184L) != 0) {
                    if (isNever) {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x184L) != 0) {
                    if (isMentioned) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x184L) != 0) {
                    if (isLoud) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }
                    // read viewModel.notificationType.getValue() == NotificationType.NEVER ? View.VISIBLE : View.GONE
                    neverVisibility = isNever ? View.VISIBLE : View.GONE;
                    // read viewModel.notificationType.getValue() == NotificationType.NEVER ? View.GONE : View.VISIBLE
                    notNeverVisibility = isNever ? View.GONE : View.VISIBLE;
                    // read viewModel.notificationType.getValue() == NotificationType.LOUD ? View.VISIBLE : View.GONE
                    loudVisibility = isLoud ? View.VISIBLE : View.GONE;
                    // read viewModel.notificationType.getValue() == NotificationType.MENTIONED ? View.VISIBLE : View.GONE
                    mentionedVisibility = isMentioned ? View.VISIBLE : View.GONE;
            }


            // safeUnbox turns a null value into false. Off or unknown therefore gives
            // voipEnabledVisibility GONE and voipDisabledVisibility VISIBLE, and the two are
            // always opposite.
            if ((dirtyFlags & 0x188L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.voipNotificationEnabled
                        viewModelVoipNotificationEnabled = viewModel.getVoipNotificationEnabled();
                    }
                    updateLiveDataRegistration(3, viewModelVoipNotificationEnabled);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue())
                    boolean voipNotificationEnabled = ViewDataBinding.safeUnbox(viewModelVoipNotificationEnabled != null ? viewModelVoipNotificationEnabled.getValue() : null);

                if ((dirtyFlags & 0x188L) != 0) {
                    if (voipNotificationEnabled) {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x2000000L;
                    }
                    }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue()) ? View.VISIBLE : View.GONE
                    voipEnabledVisibility = voipNotificationEnabled ? View.VISIBLE : View.GONE;
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue()) ? View.GONE : View.VISIBLE
                    voipDisabledVisibility = voipNotificationEnabled ? View.GONE : View.VISIBLE;
            }


            // soundName is a String, so it is passed on as is, including null, without unboxing.
            if ((dirtyFlags & 0x190L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.soundName
                        viewModelSoundName = viewModel.getSoundName();
                    }
                    updateLiveDataRegistration(4, viewModelSoundName);

                    if (viewModelSoundName != null) {
                        // read viewModel.soundName.getValue()
                        viewModelSoundNameGetValue = viewModelSoundName.getValue();
                    }
            }


            // previewLayout ends up GONE unless messengerEnabled holds true, whether the value is
            // false, null or the view model is missing.
            if ((dirtyFlags & 0x1a0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.messengerEnabled
                        viewModelMessengerEnabled = viewModel.getMessengerEnabled();
                    }
                    updateLiveDataRegistration(5, viewModelMessengerEnabled);

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.messengerEnabled.getValue())
                    boolean messengerEnabled = ViewDataBinding.safeUnbox(viewModelMessengerEnabled != null ? viewModelMessengerEnabled.getValue() : null);

                if ((dirtyFlags & 0x1a0L) != 0) {
                    if (messengerEnabled) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.messengerEnabled.getValue()) ? View.VISIBLE : View.GONE
                    messengerEnabledVisibility = messengerEnabled ? View.VISIBLE : View.GONE;
            }


            if ((dirtyFlags & 0x1c0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.tenantName
                        viewModelTenantName = viewModel.getTenantName();
                    }
                    updateLiveDataRegistration(6, viewModelTenantName);

                    if (viewModelTenantName != null) {
                        // read viewModel.tenantName.getValue()
                        viewModelTenantNameGetValue = viewModelTenantName.getValue();
                    }


                    // read viewModel.tenantName.getValue() == null
                    viewModelTenantNameIsNull = viewModelTenantNameGetValue == null;

                if ((dirtyFlags & 0x1c0L) != 0) {
                    if (viewModelTenantNameIsNull) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
            }
        }
        // This check sits outside the 0x1ff block, but its mask is a subset of 0x1ff, so the
        // tenant values were always read in this pass. Example: a null value gives tenantNameText
        // "", and the value "north" gives "north".
        if ((dirtyFlags & 0x1c0L) != 0) {
            // read viewModel.tenantName.getValue() == null ? "" : viewModel.tenantName.getValue()
            tenantNameText = String.valueOf(viewModelTenantNameIsNull ? "" : viewModelTenantNameGetValue);
            // getString substitutes tenantNameText into the logout_with_tenant format.
            // Html.fromHtml then turns the result into a Spanned so its markup shows as styling.
            logoutWithTenantText = Html.fromHtml(this.vibrateText.getResources().getString(R.string.logout_with_tenant, tenantNameText));
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // vibrateText gets the styled sentence and versionText gets the bare tenant name. Both
            // change only when bit 0x40, 0x80 or 0x100 was set.
            TextViewBindingAdapter.setText(this.vibrateText, logoutWithTenantText);
            TextViewBindingAdapter.setText(this.versionText, tenantNameText);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            this.previewLayout.setVisibility(messengerEnabledVisibility);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            this.alarmSettingLayout.setVisibility(alarmEnabledVisibility);
        }
        // Listeners are attached only on a full invalidation. The wiring is: alarmPermissionLayout
        // runs index 4 (voip off), btnAbout index 5 (voip on), btnSettingSound index 1 (NEVER),
        // btnSettingVibrate index 2 (LOUD) and btnFeedback index 3 (MENTIONED).
        if ((dirtyFlags & 0x100L) != 0) {
            this.alarmPermissionLayout.setOnClickListener(onClickNever);
            this.btnAbout.setOnClickListener(onClickAbout);
            this.btnSettingSound.setOnClickListener(onClickVibrate);
            this.btnSettingVibrate.setOnClickListener(onClickLoud);
            this.btnFeedback.setOnClickListener(onClickMentioned);
        }
        // bgCircle shows when voip is off or unknown and iconVibrateArrow when it is on, so
        // exactly one of the two is visible after this pass.
        if ((dirtyFlags & 0x188L) != 0) {
            this.bgCircle.setVisibility(voipDisabledVisibility);
            this.iconVibrateArrow.setVisibility(voipEnabledVisibility);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.tvAppVersion, viewModelSoundNameGetValue);
        }
        // Example: LOUD gives btnSettingNoAlarmTime GONE, switchVibrate VISIBLE, itemPicture GONE
        // and sendWithEnterWrap VISIBLE. NEVER instead shows btnSettingNoAlarmTime and hides
        // sendWithEnterWrap.
        if ((dirtyFlags & 0x184L) != 0) {
            this.btnSettingNoAlarmTime.setVisibility(neverVisibility);
            this.switchVibrate.setVisibility(loudVisibility);
            this.itemPicture.setVisibility(mentionedVisibility);
            this.sendWithEnterWrap.setVisibility(notNeverVisibility);
        }
        // footerText shows displayName's current value, or null when it is missing.
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.footerText, viewModelDisplayNameGetValue);
        }
    }
    @Override
    public final void onIndexedClick(int sourceId , android.view.View callbackArg_0) {
        // The view model is looked up when the click happens, so clicks reach whichever one is set
        // now. With none set, every case does nothing.
        com.dorvitro.messenger.ui.main.setting.SettingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

            // The indices follow the constructor: 1 to 3 write a NotificationType, and 4 and 5
            // write the voip flag. Any other index falls through with no effect.
            switch(sourceId) {
                case 1: {
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {



                        // Views change only if this call leads the observed notificationType
                        // LiveData to change, which then sets bit 0x4 through
                        // onNotificationTypeChanged.
                        viewModel.setNotificationType(com.dorvitro.messenger.entity.NotificationType.NEVER);
                    }
                    break;
                }
                case 2: {
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {



                        viewModel.setNotificationType(com.dorvitro.messenger.entity.NotificationType.LOUD);
                    }
                    break;
                }
                case 3: {
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {



                        viewModel.setNotificationType(com.dorvitro.messenger.entity.NotificationType.MENTIONED);
                    }
                    break;
                }
                case 4: {
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {



                        // Indices 4 and 5 differ only in the flag passed. Any visible result comes
                        // back through the LiveData registered in slot 3.
                        viewModel.setVoipNotificationEnabled(false);
                    }
                    break;
                }
                case 5: {
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                    if (viewModelJavaLangObjectNull) {



                        viewModel.setVoipNotificationEnabled(true);
                    }
                    break;
                }
            }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): viewModel.alarmEnabled
        flag 1 (0x2L): viewModel.displayName
        flag 2 (0x4L): viewModel.notificationType
        flag 3 (0x8L): viewModel.voipNotificationEnabled
        flag 4 (0x10L): viewModel.soundName
        flag 5 (0x20L): viewModel.messengerEnabled
        flag 6 (0x40L): viewModel.tenantName
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
        flag 9 (0x200L): viewModel.notificationType.getValue() == NotificationType.MENTIONED ? View.VISIBLE : View.GONE
        flag 10 (0x400L): viewModel.notificationType.getValue() == NotificationType.MENTIONED ? View.VISIBLE : View.GONE
        flag 11 (0x800L): viewModel.notificationType.getValue() == NotificationType.NEVER ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): viewModel.notificationType.getValue() == NotificationType.NEVER ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue()) ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue()) ? View.VISIBLE : View.GONE
        flag 15 (0x8000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.messengerEnabled.getValue()) ? View.VISIBLE : View.GONE
        flag 16 (0x10000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.messengerEnabled.getValue()) ? View.VISIBLE : View.GONE
        flag 17 (0x20000L): viewModel.tenantName.getValue() == null ? "" : viewModel.tenantName.getValue()
        flag 18 (0x40000L): viewModel.tenantName.getValue() == null ? "" : viewModel.tenantName.getValue()
        flag 19 (0x80000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.alarmEnabled.getValue()) ? View.VISIBLE : View.GONE
        flag 20 (0x100000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.alarmEnabled.getValue()) ? View.VISIBLE : View.GONE
        flag 21 (0x200000L): viewModel.notificationType.getValue() == NotificationType.NEVER ? View.GONE : View.VISIBLE
        flag 22 (0x400000L): viewModel.notificationType.getValue() == NotificationType.NEVER ? View.GONE : View.VISIBLE
        flag 23 (0x800000L): viewModel.notificationType.getValue() == NotificationType.LOUD ? View.VISIBLE : View.GONE
        flag 24 (0x1000000L): viewModel.notificationType.getValue() == NotificationType.LOUD ? View.VISIBLE : View.GONE
        flag 25 (0x2000000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue()) ? View.GONE : View.VISIBLE
        flag 26 (0x4000000L): androidx.databinding.ViewDataBinding.safeUnbox(viewModel.voipNotificationEnabled.getValue()) ? View.GONE : View.VISIBLE
    flag mapping end*/
}
