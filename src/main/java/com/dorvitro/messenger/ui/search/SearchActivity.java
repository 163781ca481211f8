/*
 * Hosts the search screen as a single fragment: a message search when the launching intent carries
 * a SearchBy extra, otherwise the tabbed search. createIntent opens the tabs and
 * createMentionIntent opens the mention search, and the fragment's back button comes back here
 * through ViewFragmentHandler.
 */
package com.dorvitro.messenger.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;

public class SearchActivity extends AppCompatActivity implements ViewFragmentHandler {

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    public static Intent createMentionIntent(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SearchMessageFragment.EXTRA_KEY_SEARCH_BY, SearchMessageFragment.SearchBy.MENTION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        InAppNotificationUtil.observeNotifications(this);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra reads as null, which selects the tabbed search below.
        SearchMessageFragment.SearchBy searchBy =
                (SearchMessageFragment.SearchBy) intent.getSerializableExtra(SearchMessageFragment.EXTRA_KEY_SEARCH_BY);
        if (searchBy != null) {
            showFragment(SearchMessageFragment.newInstance(searchBy));
        } else {
            showFragment(SearchTabFragment.newInstance());
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.search_main_frame, fragment);
        transaction.commit();
    }

    @Override
    public void handleFragmentView(View v, Fragment fragment) {
        // Any view event a fragment reports is treated as back navigation.
        onBackPressed();
    }
}
