/*
 * A plain message-search result screen: everything except its result layout and factory comes from
 * SearchMessageBaseFragment, and unlike the mention variant it applies no keyword.
 */
package com.dorvitro.messenger.ui.search.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvitro.messenger.R;

public class SearchMessageFragment2 extends SearchMessageBaseFragment {
    public static SearchMessageFragment2 newInstance() {
        return new SearchMessageFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_message_result, null);
    }
}
