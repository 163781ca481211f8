/*
 * Hosts ProfileCropFragment for either a channel picture (type 1) or a member picture (type 2).
 * newIntent puts the image URI, file path, type and id into the intent, and onCreate reads them
 * back before adding the fragment.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvitro.messenger.R;

public class ProfileCropActivity extends AppCompatActivity {
    private Uri imageUri;
    private String imageFilePath;
    private String channelId;
    private String memberId;
    private int type;

    /**
     * Type 1 stores the id as a channel id. Every other type stores it as a member id.
     */
    public static Intent newIntent(Context context, int type, String id, Uri imageUri, String imageFilePath) {
        final Intent intent = new Intent(context, ProfileCropActivity.class);
        intent.setData(imageUri);
        if (type == 1) {
            intent.putExtra("EXTRA_CHANNEL_ID", id);
        } else {
            intent.putExtra("EXTRA_MEMBER_ID", id);
        }
        intent.putExtra("EXTRA_IMAGE_FILE_PATH", imageFilePath);
        intent.putExtra("EXTRA_TYPE", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_crop);
        init();
        // The fragment is added only on first creation. On recreation, the FragmentManager
        // restores the one already added, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            showCropFragment();
        }
    }

    private void init() {
        Intent intent = getIntent();
        channelId = intent.getStringExtra("EXTRA_CHANNEL_ID");
        memberId = intent.getStringExtra("EXTRA_MEMBER_ID");
        imageUri = intent.getData();
        imageFilePath = intent.getStringExtra("EXTRA_IMAGE_FILE_PATH");
        // A missing type defaults to 1, the channel case.
        type = intent.getIntExtra("EXTRA_TYPE", 1);
    }

    private void showCropFragment() {
        if (type == 1) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ProfileCropFragment.newInstanceForChannel(channelId, imageUri, imageFilePath)).commit();
        } else if (type == 2) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ProfileCropFragment.newInstanceForMember(memberId, imageUri, imageFilePath)).commit();
        }
    }
}
