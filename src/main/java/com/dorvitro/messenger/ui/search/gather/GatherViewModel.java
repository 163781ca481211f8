/*
 * Holds the pages of gathered messages for the gather screen and exposes them, a loading flag and
 * DMException errors as LiveData. reload empties the collected list and turns loading on, then
 * loadPage asks for 20 more items starting at the number already held, cancelling any request
 * still running. Results are appended to pageItems on the main thread and the whole list is
 * published again. Channel title, archive state and cache reset go straight through to the
 * repositories, and Factory supplies the constructor arguments because the constructor is
 * package-private.
 */
package com.dorvitro.messenger.ui.search.gather;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.search.viewmodel.SearchRepository;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class GatherViewModel extends AndroidViewModel implements GatherContract {
	private final ChannelRepository channelRepository;
	private final SearchRepository searchRepository;
	private final MutableLiveData<List<GatheredMessage>> gatheredLiveData = new MutableLiveData<>();
	private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
	private final MutableLiveData<DMException> errorLiveData = new MutableLiveData<>();
	/**
	 * Collects every page since the last reload; its size is the offset for the next request.
	 */
	private final List<GatheredMessage> pageItems = new ArrayList<>();
	private Disposable pageDisposable;

	GatherViewModel(@NonNull Application application,
			ChannelRepository channelRepository,
			SearchRepository searchRepository) {
		super(application);
		this.searchRepository = searchRepository;
		this.channelRepository = channelRepository;
	}

	@Override
	protected void onCleared() {
		if (pageDisposable != null && !pageDisposable.isDisposed()) {
			pageDisposable.dispose();
		}
	}

	@Override
	public LiveData<List<GatheredMessage>> getGatheredLiveData() {
		return gatheredLiveData;
	}

	@Override
	public LiveData<Boolean> getLoadingLiveData() {
		return loadingLiveData;
	}

	@Override
	public LiveData<DMException> getErrorLiveData() {
		return errorLiveData;
	}

	@Override
	public void reload(String channelId, GatheringType gatheringType) {
		pageItems.clear();
		loadingLiveData.setValue(true);
		loadPage(channelId, gatheringType);
	}

	@Override
	public void loadPage(String channelId, GatheringType gatheringType) {
		// The channel filter's fake id becomes null for the query; any other id, null included,
		// passes unchanged.
		final String validChannelId = FilterType.CHANNEL.getFakeId().equals(channelId) ? null : channelId;
		// Only one request runs at a time: a new call cancels the old one, so its results can't be
		// appended after a reload.
		if (pageDisposable != null && !pageDisposable.isDisposed()) {
			pageDisposable.dispose();
		}
		// Offset example: right after reload it is 0; after two pages of 20 it is 40.
		pageDisposable = searchRepository.gatherMessages(validChannelId, gatheringType, pageItems.size(), 20)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onPageLoaded, this::onPageLoadError);
	}

	private void onPageLoaded(List<GatheredMessage> messages) {
		pageItems.addAll(messages);
		loadingLiveData.setValue(false);
		// Publishes the same pageItems instance every time, so observers see one growing list.
		gatheredLiveData.setValue(pageItems);
	}

	private void onPageLoadError(Throwable throwable) {
		// Loading is switched off on failure as well as on success.
		loadingLiveData.setValue(false);
		onError(throwable);
	}

	@Override
	public Single<String> getChannelTitle(String channelId) {
		// If no channel is emitted for the id, the title falls back to the channel filter's
		// top-item string.
		return channelRepository.getChannel(channelId)
				.map(Channel::getTitle)
				.toSingle(getApplication().getString(FilterType.CHANNEL.getTopItemResId()));
	}

	@Override
	public boolean isArchived(String channelId) {
		return channelRepository.isArchived(channelId);
	}

	@Override
	public void clearCache() {
		SearchRepository.clearCache();
	}

	private void onError(@NonNull Throwable throwable) {
		// Only a DMException reaches the screen; network failures are logged at info level and
		// anything else as a warning.
		if (throwable instanceof DMException) {
			errorLiveData.setValue((DMException) throwable);
		} else if (NetworkUtil2.isNetworkException(throwable)) {
			BaseLog.i(throwable.getMessage());
		} else {
			BaseLog.w(throwable);
		}
	}

	/**
	 * Factory creating a {@link GatherViewModel} from the {@link Application}, the channel repository
	 * and the search repository.
	 */
	public static class Factory implements ViewModelProvider.Factory {
		@NonNull
		private final Application application;
		@NonNull
		private final ChannelRepository channelRepository;
		@NonNull
		private final SearchRepository searchRepository;

		public Factory(@NonNull Application application,
				@NonNull ChannelRepository channelRepository,
				@NonNull SearchRepository searchRepository) {
			this.application = application;
			this.channelRepository = channelRepository;
			this.searchRepository = searchRepository;
		}

		@NonNull
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
			// modelClass is ignored; the unchecked cast holds because GatherFragment requests
			// GatherViewModel.class.
			return (T) new GatherViewModel(application, channelRepository, searchRepository);
		}
	}
}
