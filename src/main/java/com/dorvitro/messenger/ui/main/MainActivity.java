package com.dorvitro.messenger.ui.main;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.common.ui.view.GlideImageLoader;
import com.dorvitro.common.ui.view.navigation.drawer.ActivityResultListener;
import com.dorvitro.common.ui.view.navigation.drawer.DrawerListener;
import com.dorvitro.common.ui.view.navigation.drawer.NavigationFragment;
import com.dorvitro.common.ui.view.navigation.drawer.NavigationInjector;
import com.dorvitro.common.ui.view.navigation.drawer.ProfileInfo;
import com.dorvitro.common.ui.view.navigation.drawer.ProfileSource;
import com.dorvitro.entity.MemberRole;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventClick;
import com.dorvitro.messenger.constants.NetworkState;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.common.PushRegisterActivity;
import com.dorvitro.messenger.ui.common.widget.NetworkDisconnectedView;
import com.dorvitro.messenger.ui.main.create.CreateChannelActivity;
import com.dorvitro.messenger.ui.main.listener.ChannelListCallback;
import com.dorvitro.messenger.ui.main.model.UnreadBadge;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.ui.search.SearchActivity;
import com.dorvitro.messenger.util.ui.LauncherIntents;
import com.pridalio.android.toastappbase.log.BaseLog;

import dagger.android.AndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs of MainTab (organization, starred channels, all channels, settings),
 * the network banner, the trial-expiry banner and the drawer with the signed-in profile and the
 * stored tenants. It also handles the createDirectChannel action sent by profiles and search.
 */
public class MainActivity extends PushRegisterActivity implements ChannelListCallback,
        MainTabLayout.TabChangedListener, DrawerListener, ProfileSource, ActivityResultListener,
        HasSupportFragmentInjector {

    private static final String ACTION_CREATE_DIRECT_CHANNEL = "com.dorvitro.messenger.action.createDirectChannel";
    private static final String EXTRA_MEMBER_ID = "com.dorvitro.messenger.extra.memberId";
    private static final int REQUEST_SWITCH_ACCOUNT = 11102;

    private MainViewModel mainViewModel;
    private MainTabPagerAdapter pagerAdapter;
    private MainTabLayout tabLayout;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private NetworkDisconnectedView disconnectedView;
    private TextView trialBanner;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_menu);
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_create_channel) {
                startActivity(new Intent(this, CreateChannelActivity.class));
                return true;
            } else if (item.getItemId() == R.id.action_search) {
                startActivity(SearchActivity.createIntent(this));
                return true;
            } else if (item.getItemId() == R.id.action_mentions) {
                AnalyticsHolder.logEvent(EventClick.ClickAllMentions);
                startActivity(SearchActivity.createMentionIntent(this));
                return true;
            }
            return false;
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        disconnectedView = findViewById(R.id.disconnect);
        trialBanner = findViewById(R.id.trial_banner);

        viewPager = findViewById(R.id.main_pager);
        tabLayout = findViewById(R.id.main_tab);

        // The view model comes first: selecting the first tab already asks it for the channel list.
        setupViewModel();
        setupTabs();
        setupDrawer(savedInstanceState);

        DMApplication.getNetworkStateLiveData().observe(this, this::onNetworkStateChanged);
        handleIntent(getIntent());
    }

    private void setupTabs() {
        List<MainTab> mainTabs = MainTab.createMainTabList(accountManager.getTenantName(),
                MemberRole.findByName(accountManager.getMemberRole()));

        pagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), mainTabs);
        // Every tab stays alive, so switching tabs does not reload its list.
        viewPager.setOffscreenPageLimit(mainTabs.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupTabs(viewPager, mainTabs);
        tabLayout.setOnTabChangedListener(this);
        // The all-channels tab is the first one shown.
        int allChannelIndex = pagerAdapter.getTabIndex(MainTab.AllChannelList);
        if (allChannelIndex >= 0) {
            viewPager.setCurrentItem(allChannelIndex, false);
        }
    }

    private void setupDrawer(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.navigation_container, new NavigationFragment())
                    .commitNow();
        }

        RecyclerView tenantList = findViewById(R.id.tenant_list);
        tenantList.setLayoutManager(new LinearLayoutManager(this));
        TenantAdapter tenantAdapter = new TenantAdapter();
        tenantList.setAdapter(tenantAdapter);
        tenantViewModel.getTenants().observe(this, tenantAdapter::setTenants);
    }

    private void setupViewModel() {
        MainViewModel.MainViewModelFactory factory =
                new MainViewModel.MainViewModelFactory(DataComponent.getChannelRepository(), sessionStore);
        mainViewModel = ViewModelProviders.of(this, factory).get(MainViewModel.class);

        mainViewModel.getTrialExpiredDate().observe(this, this::showTrialBanner);
        mainViewModel.getChannelList().observe(this, this::updateUnreadBadge);
        mainViewModel.clearCacheWhenReady(getApplicationContext(), accountManager);
        mainViewModel.loadChannelList();
    }

    private void showTrialBanner(String expiredDate) {
        if (TextUtils.isEmpty(expiredDate)) {
            trialBanner.setVisibility(View.GONE);
        } else {
            trialBanner.setText(getString(R.string.main_trial_expire_notice, expiredDate));
            trialBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A mention anywhere wins over plain unread messages.
     */
    private void updateUnreadBadge(List<Channel> channels) {
        UnreadBadge.Type type = UnreadBadge.Type.None;
        for (Channel channel : channels) {
            if (channel.getMentionCount() > 0) {
                type = UnreadBadge.Type.HasMention;
                break;
            }
            if (channel.getUnreadCount() > 0) {
                type = UnreadBadge.Type.HasUnread;
            }
        }
        tabLayout.updateUnreadBadge(new UnreadBadge(type));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && ACTION_CREATE_DIRECT_CHANNEL.equals(intent.getAction())) {
            String memberId = intent.getStringExtra(EXTRA_MEMBER_ID);
            // Handled once: a recreated activity must not create the channel again.
            intent.setAction(null);
            if (!TextUtils.isEmpty(memberId)) {
                createDirectChannel(memberId);
            }
        }
    }

    /**
     * The server answers with the existing direct channel when there is one, so this also opens
     * an earlier conversation with the member.
     */
    private void createDirectChannel(String memberId) {
        disposables.add(mainViewModel.createChannel(accountManager.getTenantId(), memberId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChannelClicked, this::onCreateChannelError));
    }

    private void onCreateChannelError(Throwable throwable) {
        BaseLog.w(throwable);
        Toast.makeText(this, R.string.dialog_message_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        if (disconnectedView != null && state != null) {
            disconnectedView.setNetworkState(state);
        }
    }

    @Override
    public void onTabChanged(MainTab mainTab) {
        // Coming back to the channel list refreshes the unread badge.
        if (mainTab == MainTab.AllChannelList) {
            mainViewModel.loadChannelList();
        }
    }

    // region ChannelListCallback

    @Override
    public void onChannelClicked(Channel channel) {
        Intent intent = new Intent(this, ChannelActivity.class);
        intent.putExtra("com.dorvitro.messenger.extra.channelId", channel.getChannelId());
        startActivity(intent);
    }

    @Override
    public void onChannelListRefreshed() {
        mainViewModel.loadChannelList();
    }

    // endregion

    // region drawer

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return new NavigationInjector(this, this, this, new GlideImageLoader(this));
    }

    @Override
    public void onSwitchAccount() {
        drawerLayout.closeDrawers();
        // The login screen opens on its list of stored accounts.
        startActivityForResult(LauncherIntents.createLoginIntent(false, true), REQUEST_SWITCH_ACCOUNT);
    }

    @Override
    public void onManageAccount() {
        drawerLayout.closeDrawers();
        // Tenants are Android accounts of the app's type, so they are managed in Android's
        // account settings.
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{getString(R.string.dorvitro_account_type)});
        startActivity(intent);
    }

    /**
     * The header shows the stored item of the current tenant: the member's name, the tenant name
     * and the profile image.
     */
    @Override
    public Single<ProfileInfo> observeProfile() {
        String tenantId = accountManager.getTenantId();
        return tenantUseCase.getItems()
                .flatMapObservable(io.reactivex.Observable::fromIterable)
                .filter(item -> tenantId.equals(item.getTenantId()))
                .first(MultiTenantItem.EMPTY_ITEM)
                .map(item -> new ProfileInfo(item.getName(), item.getTenantName(), item.getProfileUrl()));
    }

    @Override
    public void onProfileClick() {
        drawerLayout.closeDrawers();
        ProfileActivity.start(this, accountManager.getMemberId());
    }

    /**
     * A successful account switch from the drawer starts the app over with the chosen login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SWITCH_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                LauncherIntents.launchNewTask(this);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A stored tenant other than the current one opens in the launcher, which logs in to it.
     */
    private void switchTenant(MultiTenantItem item) {
        drawerLayout.closeDrawers();
        if (item.getTenantId() == null || item.getTenantId().equals(accountManager.getTenantId())) {
            return;
        }
        Intent intent = new Intent("com.dorvitro.messenger.action.LAUNCHER");
        intent.putExtra("com.dorvitro.messenger.extra.tenantId", item.getTenantId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // endregion

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    /**
     * The drawer's list of stored tenants; the current one is marked.
     */
    private class TenantAdapter extends RecyclerView.Adapter<TenantAdapter.TenantHolder> {
        private final List<MultiTenantItem> tenants = new ArrayList<>();

        void setTenants(List<MultiTenantItem> items) {
            tenants.clear();
            tenants.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TenantHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_tenant, parent, false);
            return new TenantHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TenantHolder holder, int position) {
            MultiTenantItem item = tenants.get(position);
            holder.tenantName.setText(item.getTenantName());
            holder.memberName.setText(item.getName());
            holder.itemView.setSelected(item.getTenantId() != null && item.getTenantId().equals(accountManager.getTenantId()));
            holder.itemView.setOnClickListener(v -> switchTenant(item));
        }

        @Override
        public int getItemCount() {
            return tenants.size();
        }

        class TenantHolder extends RecyclerView.ViewHolder {
            final TextView tenantName;
            final TextView memberName;

            TenantHolder(View itemView) {
                super(itemView);
                tenantName = itemView.findViewById(R.id.tenant_name);
                memberName = itemView.findViewById(R.id.member_name);
            }
        }
    }
}
