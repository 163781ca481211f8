/*
 * Receives a fresh result list with its query, or a further loaded batch.
 */
package com.dorvitro.messenger.ui.search.core;

import java.util.List;

public interface SearchResultView<T> {

    void showResults(String query, List<T> items);

    void onItemsLoaded(List<T> items);
}
