/*
 * Loads one integration app from a CommandDataSource, turns it into CommandItem values and exposes
 * them, plus any DMException, as LiveData for the profile screen. Subscriptions are collected in a
 * CompositeDisposable and cleared when the view model is cleared. A factory is needed because the
 * constructor takes the data source.
 */
package com.dorvitro.messenger.ui.profile.command;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.ui.channel.command.CommandItemUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;

public class CommandViewModel extends ViewModel {
	private final MutableLiveData<List<CommandItem>> commandItems = new MutableLiveData<>();
	private final MutableLiveData<DMException> errorData = new MutableLiveData<>();
	private final CompositeDisposable disposables = new CompositeDisposable();
	private final CommandDataSource dataSource;

	public CommandViewModel(final CommandDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public LiveData<List<CommandItem>> getCommandItems() {
		return commandItems;
	}

	public LiveData<DMException> getErrorData() {
		return errorData;
	}

	public void loadCommandItems(final String appId) {
		// Each call adds a new subscription; results go straight to commandItems and failures to
		// onError.
		disposables.add(dataSource.getIntegrationApp(appId)
				.map(this::toCommandItems)
				.subscribe(commandItems::setValue, this::onError));
	}

	@Override
	protected void onCleared() {
		disposables.clear();
		super.onCleared();
	}

	private List toCommandItems(final IntegrationApp app) {
		// The single app is wrapped in a one-element list for CommandItemUtils, which also
		// receives the data source.
		return CommandItemUtils.buildCommandItems(Arrays.asList(app), dataSource);
	}

	private void onError(final Throwable error) {
		// Only DMException reaches observers; network failures are logged at info level and
		// anything else as a warning.
		if (error instanceof DMException) {
			// Deliver to the LiveData on the main thread
			Observable.just((DMException) error)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(errorData::setValue, BaseLog::w);
			return;
		}

		if (NetworkUtil2.isNetworkException(error)) {
			BaseLog.i(error.getMessage());
			return;
		}

		BaseLog.w(error);
	}


	public static class CommandViewModelFactory implements ViewModelProvider.Factory {
		private final CommandDataSource dataSource;

		public CommandViewModelFactory(final CommandDataSource dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			// modelClass is not checked; this factory always builds a CommandViewModel over the
			// stored data source.
			return (T) new CommandViewModel(dataSource);
		}
	}
}
