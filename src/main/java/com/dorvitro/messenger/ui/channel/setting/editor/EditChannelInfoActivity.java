/*
 * Hosts the channel-info edit screen. It reads the channel id, current subject, current
 * description and edit type from the launching intent, and adds one edit fragment to the container
 * view. The activity also serves as the fragment's navigator, so any back request from the
 * fragment closes the screen. Observing of in-app notifications starts after the fragment setup.
 */
package com.dorvitro.messenger.ui.channel.setting.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;

public class EditChannelInfoActivity extends BaseActivity implements ViewFragmentHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chatroom_info_edit);
        showEditFragmentFromIntent();
    }

    private void showEditFragmentFromIntent() {
        Intent intent = getIntent();

        // A missing edit_type extra defaults to subject editing. Missing string extras arrive as
        // null and are passed to the fragment unchanged.
        addEditFragment(
                intent.getStringExtra("extra_channel_id"),
                intent.getStringExtra("extra_chat_subject"),
                intent.getStringExtra("extra_chat_desc"),
                intent.getIntExtra("edit_type", EditChannelInfoFragment.TYPE_CHAT_SUBJECT)
        );

        InAppNotificationUtil.observeNotifications(this);
    }

    private void addEditFragment(String channelId, String subject, String description, int type) {
        // A recreated activity already holds its restored fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        Fragment editFragment = EditChannelInfoFragment.newInstance(
                channelId, subject, description, type);

        // commit() schedules the add, so the fragment is attached after onCreate returns and not
        // immediately.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, editFragment)
                .commit();
    }

    /**
     * Every navigation request from the fragment finishes the activity; the view and fragment
     * arguments are not used.
     */
    @Override
    public void handleFragmentView(View view, Fragment fragment) {
        finish();
    }
}
