/*
 * Activity that hosts the web preview. It reads the preview name, MIME type, preview URL, download
 * URL, extension and work type from its launch intent, and puts a WebPreviewFragment built from
 * them into its preview container. The string getters return an empty string when there is no
 * intent, but null when the intent lacks the extra. Both cases end up as an absent argument,
 * because newInstance skips empty and null values.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvitro.common.domain.entities.DorvitroService;
import com.dorvitro.common.webpreview.main.R;

public class MessengerWebPreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messenger_web_preview);

        WebPreviewFragment previewFragment = WebPreviewFragment.newInstance(
                getPreviewName(),
                getPreviewMimeType(),
                getPreviewUrl(),
                getDownloadUrl(),
                getExtension(),
                getWorkType()
        );
        // This runs on every creation, including re-creation after a configuration change, so a
        // new fragment replaces any restored one. Allowing state loss keeps the commit from
        // throwing when state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.messenger_preview_container, previewFragment).commitAllowingStateLoss();
    }

    public String getPreviewName() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("EXTRA_PREVIEW_NAME");
    }

    public String getPreviewMimeType() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("EXTRA_PREVIEW_MIME_TYPE");
    }

    public String getPreviewUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("EXTRA_PREVIEW_URL");
    }

    public String getDownloadUrl() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("EXTRA_DOWNLOAD_URL");
    }

    public DorvitroService getWorkType() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // Casts the serialized extra; null when the extra is absent.
        return (DorvitroService) intent.getSerializableExtra("EXTRA_WORK_TYPE");
    }

    public String getExtension() {
        Intent intent = getIntent();
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("EXTRA_EXTENSION");
    }
}
