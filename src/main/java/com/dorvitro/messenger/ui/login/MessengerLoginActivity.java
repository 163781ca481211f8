/*
 * Specializes the shared login screen so its outcome is returned to the launcher through the
 * activity result: RESULT_OK alone after a tenant is ready, or RESULT_OK with a URL in EXTRA_TEXT
 * when a page should be opened. Dummy-role members are stopped with a dialog that logs them out,
 * clears stored login data and relaunches the app.
 */
package com.dorvitro.messenger.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.entity.ACL;
import com.dorvitro.entity.DorvitroService;
import com.dorvitro.entity.MemberRole;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.entity.PricingCode;
import com.dorvitro.entity.PricingPlan;
import com.dorvitro.login.ui.LoginActivity;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.util.ui.LauncherIntents;

import java.util.Map;

public class MessengerLoginActivity extends LoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InAppNotificationUtil.observeNotifications(this);
	}

	@Override
	protected void openUrl(String url) {
		// The URL goes back to the launcher as EXTRA_TEXT, which opens the notice screen with it.
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_TEXT, url);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onTenantReady(
		final MultiTenantItem multiTenantItem,
		final PricingCode serviceCode,
		final PricingPlan servicePricingPlan,
		final Map<DorvitroService, ACL> serviceAccessControls,
		final String roleName) {

		// Dummy-role members do not get a result; they must confirm the dialog, which logs them
		// out.
		if (MemberRole.DUMMY.getRoleName().equals(roleName)) {
			showDummyRoleDialog(getString(R.string.dialog_dummy_role_restricted));
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	private void showDummyRoleDialog(String message) {
		DialogFactory.createConfirmDialog(this, message, this::startLogout).show();
	}

	private void startLogout() {
		disposables.add(
			accountManager.logout()
				.subscribe(this::clearLoginAndExit)
		);
	}

	private void clearLoginAndExit() {
		// Local account and cached login data are cleared once the server logout completes, and
		// the app is then relaunched.
		accountManager.clear();
		DataComponent.clearActiveLoginInfo();
		LauncherIntents.launchApp(this);
	}

	@Override
	public String getDomainSuffix() {
		// The nextUrl query value is percent-encoded, so it decodes to /messenger.
		return "/auth/mobile/aos/signin?nextUrl=%2Fmessenger";
	}

}
