/*
 * Shows the new-channel form bound to CreateChannelViewModel and reacts to its two outcomes. A
 * created channel opens ChannelActivity and closes this screen; a failure becomes a toast or a
 * common error dialog. The view model gets the channel repository, the current tenant id as the
 * organization, and the two field labels from string resources.
 */
package com.dorvitro.messenger.ui.main.create;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.databinding.MainCreateBinding;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.ui.channel.ChannelActivity;
import com.dorvitro.messenger.ui.common.BaseSubActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;

/**
 * Creates a group channel from its title and description (CreateChannelViewModel) and opens it.
 */
public class CreateChannelActivity extends BaseSubActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainCreateBinding binding = DataBindingUtil.setContentView(this, R.layout.create_channel_activity);

        // The factory is used only when no view model is kept for this activity yet, so after a
        // rotation the typed fields and any running request survive.
        CreateChannelViewModel.Factory factory = new CreateChannelViewModel.Factory(
                DataComponent.getChannelRepository(),
                accountManager.getTenantId(),
                getString(R.string.create_channel_title_label),
                getString(R.string.create_channel_description_label));
        CreateChannelViewModel viewModel = ViewModelProviders.of(this, factory).get(CreateChannelViewModel.class);
        binding.setViewModel(viewModel);
        // Without a lifecycle owner the layout would not follow changes to the view model's
        // LiveData fields.
        binding.setLifecycleOwner(this);

        // Tapping the root view closes the form without creating anything.
        binding.root.setOnClickListener(v -> finish());
        viewModel.getCreatedChannel().observe(this, this::openChannel);
        viewModel.getError().observe(this, this::showError);

        InAppNotificationUtil.observeNotifications(this);
    }

    private void openChannel(Channel channel) {
        Intent intent = new Intent(this, ChannelActivity.class);
        // The channel id is the only extra, and finish takes the form out of the back stack.
        intent.putExtra("com.dorvitro.messenger.extra.channelId", channel.getChannelId());
        startActivity(intent);
        finish();
    }

    /**
     * A title already used by another of the member's channels gets its own message; other
     * server errors go through the common error dialogs.
     */
    private void showError(Throwable throwable) {
        if (throwable instanceof DMException) {
            int code = ((DMException) throwable).getErrorCode();
            if (code == -300112) {
                Toast.makeText(this, R.string.alert_already_used_title, Toast.LENGTH_LONG).show();
            } else {
                onError(code);
            }
        } else {
            // Any throwable that is not a DMException reaches onError with the fixed code -2.
            onError(-2);
        }
    }
}
