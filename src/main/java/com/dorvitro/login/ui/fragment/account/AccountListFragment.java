/*
 * Keeps an in-memory list of account rows and a set of tenant ids whose check has answered, and
 * redraws every row from both after each change. On start it dispatches Cancel, then reacts to
 * states from the activity-scoped LoginViewModel. An AccountList replaces the rows and asks for
 * their session checks, and each AccountLoaded updates and unlocks one row. A PricingPlanLoaded is
 * answered with TenantSelected, and a successful Success finishes the activity. A selected
 * AccountSwitch drops a row, and a ServiceError shows a toast.
 */
package com.dorvitro.login.ui.fragment.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.login.LoginViewModel;
import com.dorvitro.login.R;
import com.dorvitro.login.action.LoginAction;
import com.dorvitro.login.ui.fragment.account.model.AccountItem;
import com.dorvitro.login.viewstate.ViewState;
import com.pridalio.architecture.contract.State;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The saved accounts. Each stored tenant login is listed and its session checked; once checked,
 * tapping a valid account checks the tenant's plan and logs in to it again, tapping an expired one
 * opens its sign-in page, a long press removes it, and "add account" goes to the tenant input.
 */
public class AccountListFragment extends Fragment {

    /**
     * Set in onActivityCreated. It stays null when no activity is attached then.
     */
    private LoginViewModel viewModel;
    private LinearLayout accountList;
    /**
     * Rows in display order, replaced as a whole by showAccounts. Several rows can share a tenant
     * id; updateAccount and removeAccount act on all of them.
     */
    private final List<AccountItem> accounts = new ArrayList<>();
    /**
     * Tenant ids whose session check has answered; a row can be tapped only then.
     */
    private final Set<String> checkedTenantIds = new HashSet<>();

    public static AccountListFragment newInstance() {
        return new AccountListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_account_list, container, false);
        accountList = v.findViewById(R.id.account_list);
        v.findViewById(R.id.btn_add_account).setOnClickListener(this::onAddAccountClicked);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            // Scoped to the activity, so every caller that asks that activity's provider for
            // LoginViewModel gets this same instance and its state stream.
            viewModel = new ViewModelProvider(getActivity()).get(LoginViewModel.class);
            // Tied to the view lifecycle, so no state is delivered to views that have been
            // destroyed.
            viewModel.getStateLiveData().observe(getViewLifecycleOwner(), this::handleEvent);
            viewModel.dispatch(new LoginAction.Cancel());
        }
    }

    /**
     * States of any type not tested below are ignored.
     */
    private void handleEvent(State viewState) {
        if (viewState instanceof ViewState.AccountList) {
            showAccounts(((ViewState.AccountList) viewState).getAccounts());
        } else if (viewState instanceof ViewState.AccountLoaded) {
            updateAccount(((ViewState.AccountLoaded) viewState).getAccountItem());
        } else if (viewState instanceof ViewState.PricingPlanLoaded) {
            // Answers a loaded plan by selecting the same tenant id it came with.
            viewModel.dispatch(new LoginAction.TenantSelected(((ViewState.PricingPlanLoaded) viewState).getTenantId()));
        } else if (viewState instanceof ViewState.Success) {
            onLoginFinished(((ViewState.Success) viewState).isSuccess());
        } else if (viewState instanceof ViewState.AccountSwitch) {
            ViewState.AccountSwitch accountSwitch = (ViewState.AccountSwitch) viewState;
            // Drops the row only when the switch reports it as selected. Otherwise the row stays.
            if (accountSwitch.getSelected()) {
                removeAccount(accountSwitch.getAccountItem());
            }
        } else if (viewState instanceof ViewState.ServiceError) {
            showError(((ViewState.ServiceError) viewState).getErrorCode());
        }
    }

    /**
     * With no stored account the tenant input is shown instead; otherwise every session is
     * checked.
     */
    private void showAccounts(List<AccountItem> items) {
        // Cleared first, so every row of a new list starts disabled until its own check answers.
        checkedTenantIds.clear();
        accounts.clear();
        accounts.addAll(items);
        renderAccounts();
        if (accounts.isEmpty()) {
            showTenantInput();
        } else {
            // Passes a copy, so the action's list does not change when this fragment edits its own
            // rows later.
            viewModel.dispatch(new LoginAction.AccountsLoaded(new ArrayList<>(accounts)));
        }
    }

    private void updateAccount(AccountItem item) {
        // Added before rendering, so this row is drawn enabled. Example: with rows for t1 and t2
        // and an answer for t2, only the t2 row becomes tappable.
        checkedTenantIds.add(item.getTenantId());
        for (int i = 0; i < accounts.size(); i++) {
            // Replaces every row with the same tenant id, not just the first.
            if (accounts.get(i).getTenantId().equals(item.getTenantId())) {
                accounts.set(i, item);
            }
        }
        renderAccounts();
    }

    private void removeAccount(AccountItem item) {
        // Walks backwards so that removing index i does not shift an unvisited matching row into
        // i. With two t1 rows at 0 and 1, a forward walk would remove index 0 and then skip the
        // row that moved there.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getTenantId().equals(item.getTenantId())) {
                accounts.remove(i);
            }
        }
        renderAccounts();
        // Removing the last row falls back to the tenant input, as an empty list does.
        if (accounts.isEmpty()) {
            showTenantInput();
        }
    }

    private void renderAccounts() {
        // Every row is inflated anew on each call, so the state label starts from the layout's own
        // visibility and no listener from an earlier item carries over.
        accountList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AccountItem item : accounts) {
            View row = inflater.inflate(R.layout.item_account_list, accountList, false);
            ((TextView) row.findViewById(R.id.tv_account_name)).setText(item.getName());
            ((TextView) row.findViewById(R.id.tv_account_tenant)).setText(item.getTenantName());
            TextView stateText = row.findViewById(R.id.tv_account_state);
            boolean checked = checkedTenantIds.contains(item.getTenantId());
            // An expired label needs both a finished check and an invalid session. A row that is
            // still unchecked can only show the signed-in label.
            if (checked && !item.isValid()) {
                stateText.setText(R.string.account_list_session_expired);
                stateText.setVisibility(View.VISIBLE);
            } else if (item.isActive()) {
                stateText.setText(R.string.account_list_signed_in);
                stateText.setVisibility(View.VISIBLE);
            }
            // Disabling the row keeps its click and long-click listeners from firing until its
            // check has answered.
            row.setEnabled(checked);
            row.setOnClickListener(v -> onAccountClicked(item));
            row.setOnLongClickListener(v -> onAccountLongClicked(item));
            accountList.addView(row);
        }
    }

    /**
     * A valid session logs in again after the plan check; an expired one goes through the tenant's
     * sign-in page.
     */
    private void onAccountClicked(AccountItem item) {
        if (item.isValid()) {
            viewModel.dispatch(new LoginAction.AccountSelected(item));
        } else {
            // Stores the tenant code in the view model's message before the tenant is looked up
            // again.
            viewModel.getMessage().setValue(item.getTenantCode());
            viewModel.dispatch(new LoginAction.Next(item.getLoginType(), item.getTenantCode(), false));
        }
    }

    private boolean onAccountLongClicked(AccountItem item) {
        // Returning true consumes the long press, so no click follows it.
        viewModel.dispatch(new LoginAction.AccountLoaded(item));
        return true;
    }

    private void onAddAccountClicked(View v) {
        showTenantInput();
    }

    /**
     * Checks in again as adding an account, which shows the tenant input with the login history.
     */
    private void showTenantInput() {
        // addAccount is true, there is no account to renew, and the account list is not requested.
        viewModel.dispatch(new LoginAction.TenantCheck(true, null, false));
    }

    private void onLoginFinished(boolean success) {
        Activity activity = getActivity();
        // Finishes only on success, and not a second time when the activity is already finishing.
        if (success && activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void showError(String errorCode) {
        StringBuilder sb = new StringBuilder(getString(R.string.network_error));
        // Null or empty codes give the bare text. A code of 503 gives the network_error text
        // followed by "(503)".
        if (!TextUtils.isEmpty(errorCode)) {
            sb.append("(").append(errorCode).append(")");
        }
        Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_SHORT).show();
    }
}
