/*
 * Runs a screen for picking members to invite, either into an existing channel, into a copy of it,
 * or back to the caller as a list of ids. Static helpers build the launch intents and read the
 * result extras. onCreate wires two sources of selections into the view model: a search list and
 * an organization-chart department browser. The view model's selected-id set then drives the
 * checkmarks and the OK button label. Network work goes through the presenter, which reports back
 * through the View2 callbacks; these hide the progress bar and finish with a result.
 */
package com.dorvitro.messenger.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Department;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.ui.common.ScrollStateTracker;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.ui.common.widget.DepartmentHorizontalScrollView;
import com.dorvitro.messenger.ui.invite.view.CheckableDepartmentView;
import com.dorvitro.messenger.ui.invite.view.InviteAdapter;
import com.dorvitro.messenger.ui.invite.view.MemberListAdapter;
import com.dorvitro.messenger.ui.invite.view.OrganizationChartView;
import com.dorvitro.messenger.ui.invite.view.SelectedMembersView;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class InviteActivity extends BaseActivity implements InviteContract.View2 {

    /**
     * 팀원초대
     *
     * @param context 팀원초대 인텐트를 생성하기 위한 context
     * @param title 타이틀
     * @return 팀원초대 인텐트
     */
    public static Intent createIntent(final Context context, final String title) {
        // Launched this way there is no channel id, so pressing OK returns the chosen ids to the
        // caller instead of inviting anyone.
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /**
     * 채널 멤버 목록을 포함한 팀원초대 인텐트 만들기
     *
     * @param context 팀원초대 인텐트를 생성하기 위한 context
     * @param channelId 채널 Id
     * @param memberIds 사용자 아이디 리스트
     * @param createNewChannel channel 신규 생성 여부
     * @return 팀원초대 인텐트
     */
    public static Intent createIntentWithMembers(final Context context,
                                                 final String channelId,
                                                 final List<String> memberIds,
                                                 final boolean createNewChannel) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        // The ids are stored as a new ArrayList so that applyIntentExtras can read them back with
        // getStringArrayListExtra.
        intent.putExtra(EXTRA_CHANNEL_MEMBER_IDS, new ArrayList<>(memberIds));
        // When true, OK invites straight into channelId without asking whether to invite or copy.
        intent.putExtra(EXTRA_CREATE_NEW_CHANNEL, createNewChannel);
        return intent;
    }

    /**
     * 멤버 리스트 반환
     *
     * @param intent intent
     * @return 멤버 아이디 리스트
     */
    public static List<String> getChannelMemberIds(final Intent intent) {
        // A missing intent yields an empty list rather than null.
        if (intent == null) {
            return new ArrayList<>();
        }
        // On a result intent this is the list that onOkClicked stores when no channel id was
        // given.
        return intent.getStringArrayListExtra(EXTRA_CHANNEL_MEMBER_IDS);
    }

    /**
     * 복사된 채널 ID 가져오기
     *
     * @param intent intent
     * @return 채널 ID
     */
    public static String getCopiedChannelId(final Intent intent) {
        // A missing intent or extra gives an empty string instead of null.
        if (intent != null && intent.hasExtra(EXTRA_COPIED_CHANNEL_ID)) {
            return intent.getStringExtra(EXTRA_COPIED_CHANNEL_ID);
        }
        return "";
    }

    /**
     * 복사된 채널 ID 결과 인텐트 만들기
     *
     * @param channelId 채널 ID
     * @return 채널 ID 결과
     */
    public static Intent createCopiedChannelResult(final String channelId) {
        // Used by onCopySuccess so the caller gets the id of the channel created by the copy flow.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COPIED_CHANNEL_ID, channelId);
        return intent;
    }

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    private static final String EXTRA_COPIED_CHANNEL_ID = "extra_copied_channel_id";
    /**
     * Used in both directions: on launch it carries the members already in the channel, and on a
     * result it carries the members just chosen.
     */
    private static final String EXTRA_CHANNEL_MEMBER_IDS = "extra_channel_member_ids";
    private static final String EXTRA_CREATE_NEW_CHANNEL = "extra_create_new_channel";

    /**
     * Holds the latest search-box text, so that onSearchResult can drop results that arrive after
     * the box has been cleared.
     */
    private String searchKeyword = "";
    private RecyclerView searchMemberList;
    private EditText searchView;
    private MemberListAdapter searchMemberAdapter;
    private OrganizationChartView organizationChartView;
    private TextView okButton;
    private View progressBar;
    private View deleteSearchTextButton;
    private RecyclerView departmentMemberList;
    private InviteAdapter departmentMemberAdapter;
    private SelectedMembersView selectedMembersView;
    private DepartmentHorizontalScrollView departmentPathView;
    private CheckableDepartmentView checkableDepartmentView;
    private InviteViewModel viewModel;
    /**
     * Stays null when the launch intent has no channel id, and onOkClicked then returns ids
     * instead of inviting.
     */
    private String channelId;
    private boolean createNewChannel = false;
    private final MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();
    /**
     * Built during construction, before onCreate, so the presenter's constructor work (chart flag,
     * pricing plan, member events) starts at that point, using accountManager and sessionStore
     * from BaseActivity.
     */
    private final InviteContract.Presenter presenter =
            new InvitePresenter(this,
                    accountManager,
                    sessionStore,
                    DataComponent.getOrganizationRepository(),
                    DataComponent.getChannelRepository(),
                    memberRepository);

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        ViewModelProvider.Factory factory = new InviteViewModel2.InviteViewModelFactory(getApplication(), DataComponent.getOrganizationRepository(), memberRepository);
        viewModel = ViewModelProviders.of(this, factory).get(InviteViewModel2.class);

        // The order matters: views must exist before they are wired, and applyIntentExtras must
        // give the presenter its existing member ids before the init methods read
        // getSelectedMemberIds. observeMemberUpdates comes last because it needs both adapters.
        initViews();
        applyIntentExtras(getIntent());
        initSearchObservers();
        initDepartmentViews();
        observeMemberUpdates();
        InAppNotificationUtil.observeNotifications(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's subscriptions so that no request result reaches a destroyed
        // screen.
        presenter.onDestroy();
    }

    private void applyIntentExtras(final Intent intent) {
        if (intent == null) {
            return;
        }
        this.channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (intent.hasExtra(EXTRA_TITLE)) {
            TextView titleView = findViewById(R.id.title);
            titleView.setText(intent.getStringExtra(EXTRA_TITLE));
        }
        if (intent.hasExtra(EXTRA_CREATE_NEW_CHANNEL)) {
            this.createNewChannel = intent.getBooleanExtra(EXTRA_CREATE_NEW_CHANNEL, false);
        }
        // Without a member list, the current account's id becomes the only existing member, so it
        // is shown disabled and counted against the invite limit.
        if (intent.hasExtra(EXTRA_CHANNEL_MEMBER_IDS)) {
            ArrayList<String> data = intent.getStringArrayListExtra(EXTRA_CHANNEL_MEMBER_IDS);
            presenter.setChannelMemberIds(data);
        } else {
            // 사용자 목록 정보가 없는 경우
            List<String> data = Arrays.asList(accountManager.getMemberId());
            presenter.setChannelMemberIds(data);
        }
    }

    private void initViews() {
        okButton = findViewById(R.id.btn_ok);
        progressBar = findViewById(R.id.progress_bar);
        searchMemberList = findViewById(R.id.search_member_list);
        organizationChartView = findViewById(R.id.organization_chart_view);
        departmentMemberList = findViewById(R.id.department_member_list);
        searchView = findViewById(R.id.search_view);
        deleteSearchTextButton = findViewById(R.id.btn_delete_search_text);
        departmentPathView = findViewById(R.id.department_path_view);
        checkableDepartmentView = findViewById(R.id.checkable_department);
        selectedMembersView = findViewById(R.id.selected_member_view);
        // The button starts disabled until something is selected.
        updateOkButton(0);

        View closeBtnView = findViewById(R.id.btn_close);
        closeBtnView.setOnClickListener(this::onCloseClicked);
        View okBtnView = findViewById(R.id.btn_ok);
        okBtnView.setOnClickListener(this::onOkClicked);
    }

    private void onCloseClicked(View v) {
        // Reuses onInviteSuccess to hide the progress bar and finish with RESULT_CANCELED.
        onInviteSuccess(RESULT_CANCELED);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initSearchObservers() {
        searchMemberAdapter = new MemberListAdapter();

        // Checking or unchecking a row only changes the view model. The checkmarks are redrawn
        // when its selected-id set comes back through updateSelectedMembers.
        searchMemberAdapter.getMemberCheckedObservable()
                .subscribe(this::onMemberAdded, BaseLog::w);
        searchMemberAdapter.getMemberUncheckedObservable()
                .subscribe(this::onMemberRemoved, BaseLog::w);
        // throttleFirst lets the first click through and drops any others within 200 ms, so a
        // double tap opens one profile.
        searchMemberAdapter.getMemberClickObservable()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(this::openProfile, BaseLog::w);
        // Members already in the channel are passed in as disabled so they cannot be chosen again.
        searchMemberAdapter.setDisabledMemberIds(presenter.getSelectedMemberIds());
        selectedMembersView.getDeletedMemberObservable().subscribe(this::onSelectedMemberDeleted, BaseLog::w);
        selectedMembersView.getDeletedDepartmentObservable().subscribe(this::onDepartmentDeleted, BaseLog::w);
        // This LiveData has a second observer in initDepartmentViews; each observer refreshes a
        // different list.
        viewModel.getSelectedMemberIdSet().observe(this, this::updateSelectedMembers);

        searchMemberList.setLayoutManager(new WrapedLinearLayoutManager(this));
        searchMemberList.setAdapter(searchMemberAdapter);

        searchView.addTextChangedListener(mTextWatcher);
        deleteSearchTextButton.setOnClickListener(this::clearSearchText);

        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(searchMemberList);
        scrollStateTracker.setAdapter(searchMemberAdapter);

        getLifecycle().addObserver(new MemberSubscriber(searchMemberAdapter, scrollStateTracker));
    }

    private void onMemberAdded(Member member) {
        viewModel.addMember(member);
    }

    private void onMemberRemoved(Member member) {
        viewModel.removeMember(member);
    }

    private void onSelectedMemberDeleted(Member member) {
        viewModel.removeSelectedMember(member);
    }

    private void onDepartmentDeleted(Department department) {
        viewModel.unselectDepartment(department.getId());
    }

    private void updateSelectedMembers(Set set) {
        searchMemberAdapter.setCheckedMemberIds(set);
        // The count comes from the view model's selected list, not from the size of the set.
        updateOkButton(viewModel.getSelectedMembers().size());
    }

    private void clearSearchText(View view) {
        searchView.setText("");
    }

    /**
     * Exactly one of the chart and the search list is visible at any time.
     */
    private void setOrganizationChartVisible(boolean visible) {
        if (visible) {
            organizationChartView.setVisibility(View.VISIBLE);
            searchMemberList.setVisibility(View.GONE);
        } else {
            organizationChartView.setVisibility(View.GONE);
            searchMemberList.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("rawtypes")
    private void initDepartmentViews() {
        departmentMemberAdapter = new InviteAdapter(true);
        // Existing members are disabled here as well.
        departmentMemberAdapter.setDisabledMemberIds(presenter.getSelectedMemberIds());
        departmentMemberList.setAdapter(departmentMemberAdapter);

        ScrollStateTracker scrollStateTracker = new ScrollStateTracker(departmentMemberList);
        scrollStateTracker.setAdapter(departmentMemberAdapter);

        getLifecycle().addObserver(new MemberSubscriber(departmentMemberAdapter, scrollStateTracker));

        // The chart is only loaded once the presenter reports that search is enabled.
        presenter.getSearchEnabled().observe(this, this::onSearchEnabledChanged);
        // The view model receives the existing members before its LiveData observers are attached
        // below.
        viewModel.setSelectedMemberIds(presenter.getSelectedMemberIds());
        viewModel.getDepartments().observe(this, this::onDepartmentsLoaded);
        viewModel.getDepartmentItems().observe(this, this::onDepartmentItemsChanged);
        viewModel.getDepartmentMembers().observe(this, departmentMemberAdapter::appendItems);
        // This forms a loop with the page requests below: the adapter asks for a page through
        // setSelectedCount, and the view model's value comes back through setPage.
        viewModel.getSelectedCount().observe(this, departmentMemberAdapter::setPage);
        viewModel.getSelectedDepartmentItems().observe(this, this::onSelectedDepartmentItems);
        viewModel.getSelectedMemberIdSet().observe(this, this::onSelectedMembersChanged);
        viewModel.getCheckDepartment().observe(this, this::onCheckDepartmentChanged);
        viewModel.getCheckedState().observe(this, this::onCheckedStateChanged);

        departmentPathView.getSelectedDepartment()
                .subscribe(this::onDepartmentPathSelected, BaseLog::w);
        departmentMemberAdapter.getMemberClickObservable()
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(this::openProfile, BaseLog::w);
        departmentMemberAdapter.getMemberCheckedObservable()
                .subscribe(this::onDepartmentMemberSelected, BaseLog::w);
        departmentMemberAdapter.getMemberUncheckedObservable()
                .subscribe(this::onDepartmentMemberDeselected, BaseLog::w);
        departmentMemberAdapter.getDepartmentClickObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDepartmentPathAdded, BaseLog::w);
        departmentMemberAdapter.getPageRequestObservable()
                .subscribe(this::onSelectedCountChanged, BaseLog::w);
        checkableDepartmentView.getCheckDepartment().observe(this, this::onCheckDepartmentToggled);
    }

    private void onSearchEnabledChanged(final Boolean isSearchEnabled) {
        // Both null and false take the else branch and show the search list.
        if (Boolean.TRUE.equals(isSearchEnabled)) {
            viewModel.init();
        } else {
            setOrganizationChartVisible(false);
        }
    }

    private void onDepartmentsLoaded(List departments) {
        // An empty department list leaves visibility as it is, so the search list stays on screen.
        if (!departments.isEmpty()) {
            setOrganizationChartVisible(true);
            departmentPathView.setDepartments(departments);
        }
    }

    private void onDepartmentItemsChanged(List items) {
        organizationChartView.setDepartmentItemList(items);
        departmentMemberAdapter.setItems(items);
    }

    private void onSelectedDepartmentItems(List items) {
        selectedMembersView.setDepartmentItemList(items);
    }

    private void onSelectedMembersChanged(Set members) {
        departmentMemberAdapter.setCheckedMemberIds(members);
        selectedMembersView.setSelectedCount(viewModel.getSelectedMembers().size());
    }

    private void onCheckDepartmentChanged(Department department) {
        checkableDepartmentView.setDepartment(department);
    }

    private void onCheckedStateChanged(Pair<Boolean, Boolean> state) {
        checkableDepartmentView.setChecked(state);
    }

    private void onDepartmentPathSelected(Department department) {
        viewModel.selectDepartment(department);
    }

    private void onDepartmentMemberSelected(Member member) {
        viewModel.addMember(member);
    }

    private void onDepartmentMemberDeselected(Member member) {
        viewModel.removeMember(member);
    }

    private void onDepartmentPathAdded(Department department) {
        departmentPathView.addDepartment(department);
    }

    private void onSelectedCountChanged(Integer selectedCount) {
        viewModel.setSelectedCount(selectedCount);
    }

    private void onCheckDepartmentToggled(Boolean checked) {
        viewModel.setCheckDepartment(checked);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                setOrganizationChartVisible(false);
                deleteSearchTextButton.setVisibility(View.VISIBLE);
            } else {
                // When the box is emptied, the chart reappears only if the flag is TRUE; a null
                // flag (not yet loaded) leaves the search list showing.
                Boolean searchEnabled = presenter.getSearchEnabled().getValue();
                setOrganizationChartVisible(Boolean.TRUE.equals(searchEnabled));
                deleteSearchTextButton.setVisibility(View.GONE);
            }


            // The keyword is stored before the search starts. For example, if the user types "ki"
            // and then clears the box, the keyword is "" when the late "ki" results arrive, so
            // onSearchResult resets the list instead.
            searchKeyword = searchView.getText().toString();
            if (StringUtils.isNotEmpty(searchKeyword)) {
                presenter.searchMembers(searchKeyword);
            } else {
                resetSearchResults();
            }
        }
    };

    private void observeMemberUpdates() {
        // Both adapters observe the same update LiveData, so a changed member is refreshed in
        // whichever list shows it.
        presenter.getMemberUpdate().observe(this, searchMemberAdapter::updateMember);
        presenter.getMemberUpdate().observe(this, departmentMemberAdapter::updateMember);
    }

    private void openProfile(Member member) {
        ProfileActivity.start(this, member.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button behaves like back.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onInviteSuccess(final int result) {
        // Every finishing callback hides the progress bar first, because it may have been shown by
        // inviteMembers or copyChannelMembers.
        setProgressVisible(false);
        setResult(result);
        finish();
    }

    @Override
    public void onCopySuccess(final int result, final String copiedChannelId) {
        setProgressVisible(false);
        setResult(result, createCopiedChannelResult(copiedChannelId));
        finish();
    }

    @Override
    public void onSearchResult(final List<Member> results) {
        // Results that arrive after the screen started finishing are ignored.
        if (isFinishing()) {
            return;
        }

        if (StringUtils.isNotEmpty(searchKeyword)) {
            searchMemberAdapter.setMembers(searchKeyword, results);
        } else {
            resetSearchResults();
        }
    }

    public void resetSearchResults() {
        if (isFinishing()) {
            return;
        }

        searchMemberAdapter.setMembers(searchKeyword, null);
    }

    @Override
    public void onInviteFailed(final int errorCode) {
        setProgressVisible(false);
        // Code -4 shows a dialog whose confirm finishes with RESULT_CANCELED; every other code
        // goes to onError(int).
        if (errorCode == -4) {
            showNetworkErrorDialog();
        } else {
            onError(errorCode);
        }
    }

    @Override
    public void onError(final Throwable throwable) {
        setProgressVisible(false);
        // Only logs, and the screen stays open.
        BaseLog.e("InviteActivity invite error : " + throwable);
    }

    private void onError(final int errorCode) {
        // No dialog appears at all when the session is not synced.
        if (!isSessionSynced()) {
            return;
        }

        switch (errorCode) {
            case -3:
                // Confirming this dialog cancels the screen and finishes it.
                DialogFactory.createConfirmDialogFromResIds(
                        this,
                        R.string.dialog_title_error,
                        R.string.dialog_message_login_invalidate,
                        this::cancelAndFinish)
                        .show();
                break;
            case -5:
                // This dialog and the -7 one only dismiss, so the user stays on the screen; codes
                // with no case here show nothing.
                DialogFactory.createConfirmDialogFromResIds(
                        this,
                        R.string.dialog_title_error,
                        R.string.alert_network_status_exception,
                        null)
                        .show();
                break;
            case -7:
                DialogFactory.createConfirmDialogFromResIds(
                        this,
                        R.string.dialog_title_error,
                        R.string.alert_network_connnection_exception,
                        null)
                        .show();
                break;
            case -300109:
                // The message is formatted with the presenter's current invite limit.
                DialogFactory.createConfirmDialog(this, getString(R.string.alert_exceed_invite_limit, presenter.getInviteLimit()), null).show();
                break;
        }
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showNetworkErrorDialog() {
        DialogFactory.createConfirmDialogFromResIds(
                this,
                R.string.dialog_title_error,
                R.string.alert_network_connnection_exception,
                this::finishAfterError)
                .show();
    }

    private void finishAfterError() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onOkClicked(View v) {
        List<String> selectedMemberIds = viewModel.getSelectedMembers();
        int currentMemberCount = presenter.getSelectedMemberIds().size();
        int inviteLimit = presenter.getInviteLimit();

        // For example, with 2 existing members, 99 selected and a limit of 100, 101 > 100 shows
        // the limit dialog and nothing is sent. This check comes first, so it also applies in
        // return-ids mode.
        if (selectedMemberIds.size() + currentMemberCount > inviteLimit) {
            DialogFactory.createConfirmDialog(this, getString(R.string.alert_exceed_invite_limit, inviteLimit), null).show();
        } else if (selectedMemberIds.isEmpty()) {
            // Pressing OK with an empty selection closes the screen as cancelled.
            onInviteSuccess(RESULT_CANCELED);
        } else if (channelId != null) {
            if (createNewChannel) {
                presenter.inviteMembers(channelId, selectedMemberIds);
            } else {
                showInviteTypeDialog(selectedMemberIds);
            }
        } else {
            // In return-ids mode the chosen ids go back to the caller under
            // EXTRA_CHANNEL_MEMBER_IDS, where getChannelMemberIds reads them.
            Intent intent = new Intent();
            intent.putStringArrayListExtra(EXTRA_CHANNEL_MEMBER_IDS, new ArrayList<>(selectedMemberIds));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void updateOkButton(final int count) {
        // With a count of 0 the label is the plain OK text and the button is disabled; with 3
        // selected it shows btn_invite formatted with 3.
        if (count == 0) {
            okButton.setText(getString(R.string.dialog_label_ok));
            okButton.setEnabled(false);
        } else {
            okButton.setText(getString(R.string.btn_invite, count));
            okButton.setEnabled(true);
        }
    }

    private void showInviteTypeDialog(final List<String> selectedMemberIds) {
        CommonDialog dialog = DialogFactory.createTwoButtonDialog(
                this,
                null,
                getString(R.string.alert_invite_member),
                R.string.invite_member_public,
                R.string.invite_member_private);
        // Confirm invites into the existing channel. Cancel copies the channel with the chosen
        // members, and that path finishes through onCopySuccess with the new channel id.
        dialog.setConfirmListener(() -> inviteMembers(selectedMemberIds));
        dialog.setCancelListener(() -> copyChannelMembers(selectedMemberIds));
        dialog.show();
    }

    private void inviteMembers(final List<String> selectedMemberIds) {
        // The progress bar stays visible until one of the View2 callbacks ends the request.
        setProgressVisible(true);
        presenter.inviteMembers(channelId, selectedMemberIds);
    }

    private void copyChannelMembers(final List<String> selectedMemberIds) {
        setProgressVisible(true);
        presenter.copyChannel(channelId, selectedMemberIds);
    }

    private void setProgressVisible(final boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
