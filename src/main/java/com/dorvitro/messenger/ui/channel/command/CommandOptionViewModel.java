/*
 * Keeps the full list of command options and publishes the subset that matches the latest query.
 * Each filterOptions call rebuilds the subset from the full list, so earlier queries have no
 * effect on it. The factory passes the list into the constructor, which is not public.
 */
package com.dorvitro.messenger.ui.channel.command;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandOptionViewModel extends ViewModel {

	static class CommandOptionViewModelFactory implements ViewModelProvider.Factory {
		private final List<CommandOption> options;

		public CommandOptionViewModelFactory(List<CommandOption> options) {
			this.options = options;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			return (T) new CommandOptionViewModel(options);
		}
	}

	private final List<CommandOption> allOptions;
	/**
	 * Starts out holding the full list, so observers see every option before any query is entered.
	 */
	private MutableLiveData<List<CommandOption>> filteredOptions = new MutableLiveData<>();

	CommandOptionViewModel(List<CommandOption> allOptions) {
		this.allOptions = allOptions;
		filteredOptions.setValue(allOptions);
	}

	public LiveData<List<CommandOption>> getFilteredOptions() {
		return filteredOptions;
	}

	public void filterOptions(String query) {
		// An empty or null query brings back the original full list itself, not a copy.
		if (StringUtils.isEmpty(query)) {
			filteredOptions.setValue(allOptions);
		} else {
			List<CommandOption> newFilteredOptions = new ArrayList<>();
			for (CommandOption option : allOptions) {
				// Case-sensitive substring match on getValue. For example, the query "ab" matches
				// "cab" but not "AB".
				if (option.getValue().contains(query)) {
					newFilteredOptions.add(option);
				}
			}
			filteredOptions.setValue(newFilteredOptions);
		}
	}
}
