/*
 * Declares what the gather screen needs from its model: LiveData for the gathered list, loading
 * flag and errors, reload and loadPage to start or extend a query, channel title and archive
 * lookups, and a cache reset.
 */
package com.dorvitro.messenger.ui.search.gather;

import androidx.lifecycle.LiveData;

import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.GatheringType;

import io.reactivex.Single;

import java.util.List;

public interface GatherContract {
	LiveData<List<GatheredMessage>> getGatheredLiveData();

	LiveData<Boolean> getLoadingLiveData();

	LiveData<DMException> getErrorLiveData();

	void reload(String channelId, GatheringType gatheringType);

	void loadPage(String channelId, GatheringType gatheringType);

	Single<String> getChannelTitle(String channelId);

	boolean isArchived(String channelId);

	void clearCache();
}
