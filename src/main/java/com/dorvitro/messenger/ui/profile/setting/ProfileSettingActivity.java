/*
 * Hosts the profile-settings screen for the member id passed in the intent extra. onCreate adds
 * the fragment once and creates an activity-scoped ProfileSettingViewModel with the repositories,
 * member id and tenant id. The fragment later obtains that same instance with
 * ViewModelProviders.of(activity). The fragment's back button comes back through
 * handleFragmentView and becomes a normal back press.
 */
package com.dorvitro.messenger.ui.profile.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.DepartmentRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.repository.RepositoryHolder;

public class ProfileSettingActivity extends BaseActivity implements ViewFragmentHandler {
    /**
     * The extra key written here must match the one loadProfileFragment checks; without it, the
     * screen stays empty.
     */
    public static Intent createIntent(Context context, String myMemberId) {
        Intent intent = new Intent(context, ProfileSettingActivity.class);
        intent.putExtra("extra_my_profile_id", myMemberId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);

        loadProfileFragment(getIntent());

        InAppNotificationUtil.observeNotifications(this);
    }

    /**
     * With no extra, neither the fragment nor the ViewModel is created. The null check on the
     * frame prevents adding a second fragment when the fragment manager has already restored one
     * after recreation.
     */
    private void loadProfileFragment(Intent intent) {
        if (intent != null && intent.hasExtra("extra_my_profile_id")) {
            String memberId = intent.getStringExtra("extra_my_profile_id");
            if (getSupportFragmentManager().findFragmentById(R.id.profile_setting_frame) == null) {
                showFragment(ProfileSettingFragment.newInstance(memberId));
            }
            initViewModel(memberId);
        }
    }

    /**
     * The returned instance is discarded on purpose. The call creates the ViewModel with this
     * factory and caches it in the activity's store. The fragment looks it up without a factory in
     * onActivityCreated, so this call must have run by then. The tenant id comes from the default
     * organization of the active login.
     */
    private void initViewModel(String memberId) {
        MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
        com.dorvitro.account.MemberRepository accountMemberRepository = new RepositoryHolder().getCurrentMemberRepository();
        SettingRepository settingRepository = DataComponent.getSettingRepository();
        String tenantId = DataComponent.getActiveLoginInfo().defaultOrgId;
        DepartmentRepository organizationRepository = DataComponent.getOrganizationRepository();
        ViewModelProviders.of(this,
                new ProfileSettingViewModel.Factory(
                        memberRepository,
                        accountMemberRepository,
                        settingRepository,
                        organizationRepository,
                        memberId,
                        tenantId))
                .get(ProfileSettingViewModel.class);
    }

    /**
     * Uses add rather than replace, so this is meant to run only when the frame is empty, as
     * loadProfileFragment checks.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.profile_setting_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Both arguments are ignored; any request from the fragment becomes a back press.
     */
    @Override
    public void handleFragmentView(View view, Fragment parentFragment) {
        onBackPressed();
    }
}
