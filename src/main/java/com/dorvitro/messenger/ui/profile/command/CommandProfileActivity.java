/*
 * Hosts the command profile screen for one app id. The id from the launching intent starts a load
 * on an activity-scoped CommandViewModel. A CommandProfileDialog placed in the container reads
 * that same view model to show the result. Both onCreate and onNewIntent go through handleIntent,
 * and closing the dialog comes back through handleFragmentView as a back press.
 */
package com.dorvitro.messenger.ui.profile.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

public class CommandProfileActivity extends BaseActivity implements ViewFragmentHandler {

	private static final String KEY_APP_ID = "extra_app_id";

	/**
	 * Callers pass the app id here; handleIntent finishes the activity when this extra is missing.
	 */
	public static void start(final Context context, final String appId) {
		final Intent intent = new Intent(context, CommandProfileActivity.class);
		intent.putExtra(KEY_APP_ID, appId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_command_profile);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(final Intent intent) {
		if (intent == null || !intent.hasExtra(KEY_APP_ID)) {
			BaseLog.w("Intent can not be null.");
			finish();
			return;
		}

		final String appId = intent.getStringExtra(KEY_APP_ID);
		// loadApp must run before addProfileFragment: the dialog looks the view model up without a
		// factory, so it relies on the instance created here with the repository factory.
		loadApp(appId);
		// replace, not add, so a new intent swaps the dialog instead of stacking another one.
		addProfileFragment();
		InAppNotificationUtil.observeNotifications(this);
	}

	private void loadApp(final String appId) {
		final ViewModelProvider.Factory factory =
				new CommandViewModel.CommandViewModelFactory(DataComponent.getCommandRepository());
		final CommandViewModel viewModel = ViewModelProviders.of(this, factory).get(CommandViewModel.class);
		viewModel.loadCommandItems(appId);
	}

	private void addProfileFragment() {
		final CommandProfileDialog dialog = CommandProfileDialog.newInstance();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.container, dialog)
				.commit();
	}

	@Override
	public void handleFragmentView(@NonNull View contractView, @NonNull Fragment fragment) {
		// The view and fragment arguments are ignored; any close request is treated as back
		// navigation.
		onBackPressed();
	}
}
