/*
 * Shows a command app's profile inside a dialog fragment, filling CommandProfileView from the host
 * activity's CommandViewModel. Load errors are reported as toasts or as a login dialog. When the
 * host implements ViewFragmentHandler, the close button is forwarded to it; that listener is
 * captured once the activity is created and dropped on dismiss. Observation starts in
 * onViewCreated and is tied to this fragment's lifecycle.
 */
package com.dorvitro.messenger.ui.profile.command;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.common.BaseActivity;

import java.util.List;

public class CommandProfileDialog extends DialogFragment {
	@Nullable
	private ViewFragmentHandler listener;
	private CommandProfileView profileView;

	public static CommandProfileDialog newInstance() {
		return new CommandProfileDialog();
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater,
							 @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_command_profile, container, false);
		initViews(root);
		return root;
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		observeViewModel();
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hosts that don't implement ViewFragmentHandler leave listener null, so the close button
		// then does nothing.
		if (getActivity() instanceof ViewFragmentHandler) {
			listener = (ViewFragmentHandler) getActivity();
		}
	}

	@Override
	public void onDismiss(@NonNull final DialogInterface dialog) {
		super.onDismiss(dialog);
		listener = null;
	}

	private void initViews(final View root) {
		profileView = root.findViewById(R.id.profile_view);

		final View closeView = root.findViewById(R.id.btn_close);
		closeView.setOnClickListener(this::onCloseClicked);
	}

	private void onCloseClicked(final View closeView) {
		if (listener != null) {
			listener.handleFragmentView(closeView, this);
		}
	}

	private void observeViewModel() {
		// Without an attached activity there is no shared view model, so nothing is observed.
		if (getActivity() == null) {
			return;
		}

		// Activity scope gives the same instance the host loaded; no factory is passed, so that
		// instance has to exist already.
		final CommandViewModel viewModel = ViewModelProviders.of(getActivity())
				.get(CommandViewModel.class);
		viewModel.getCommandItems().observe(this, this::setCommandItems);
		viewModel.getErrorData().observe(this, this::showError);
	}

	private void setCommandItems(@Nullable final List<CommandItem> items) {
		// A null list is ignored so the view keeps whatever it showed last.
		if (items == null) {
			return;
		}
		profileView.setCommandItems(items);
	}

	private void showError(@NonNull final DMException exception) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		final boolean isBaseActivity = activity instanceof BaseActivity;
		// Errors are dropped while a BaseActivity reports its session as not synced.
		if (isBaseActivity && !((BaseActivity) activity).isSessionSynced()) {
			return;
		}

		switch (exception.getErrorCode()) {
			case -3:
				// Code -3 needs retryLogin from BaseActivity, so other hosts get no message at
				// all.
				if (!isBaseActivity) {
					return;
				}
				CommonDialog confirmDialog = DialogFactory.createConfirmDialogWithButton(activity,
						getString(R.string.dialog_title_error),
						getString(R.string.dialog_message_login_invalidate),
						R.string.dialog_label_ok,
						((BaseActivity) activity)::retryLogin);
				// Not cancelable, so the only way out is the OK button, which calls retryLogin.
				confirmDialog.setCancelable(false);
				confirmDialog.show();
				break;
			// Codes -5 and -6 share the network-status toast; every other code gets the generic
			// error toast.
			case -6:
			case -5:
				Toast.makeText(activity, R.string.alert_network_status_exception, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, R.string.alert_order_error_exception, Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
