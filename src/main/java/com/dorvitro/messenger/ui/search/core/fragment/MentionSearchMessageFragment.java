/*
 * A message-search result screen that inflates the mention-result layout and, once the base class
 * has wired its view-model observers, applies the keyword "all" so the shared view model starts
 * out filtered that way.
 */
package com.dorvitro.messenger.ui.search.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;

public class MentionSearchMessageFragment extends SearchMessageBaseFragment {
    public static MentionSearchMessageFragment newInstance() {
        return new MentionSearchMessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mention_search_message_result, null);
    }

    @Override
    public void observeViewModel() {
        super.observeViewModel();
        // This runs after super because super.observeViewModel is where viewModel gets assigned.
        viewModel.applyKeyword("all");
    }
}
