/*
 * Fragment that shows the web preview and carries its inputs as arguments. newInstance stores only
 * non-empty strings and a non-null work type. The static getters read them back, returning an
 * empty string (or null for the work type) when the fragment, its arguments or the key are
 * missing. Callers therefore never get a null string. On attach, the fragment has PreviewAssembler
 * build its screen; it returns that screen's view from onCreateView and sets it up in
 * onViewCreated.
 */
package com.dorvitro.common.webpreview.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvitro.common.domain.entities.DorvitroService;

public class WebPreviewFragment extends Fragment {
    private PreviewScreen screen;

    @NonNull
    public static WebPreviewFragment newInstance(String previewName,
                                                 String previewMimeType,
                                                 String previewUrl,
                                                 String downloadUrl,
                                                 String extension,
                                                 DorvitroService workType) {
        Bundle args = new Bundle();
        // Empty and null strings are left out, so an empty value and a missing value read back the
        // same way.
        if (!TextUtils.isEmpty(previewName)) {
            args.putString("EXTRA_PREVIEW_NAME", previewName);
        }
        if (!TextUtils.isEmpty(previewMimeType)) {
            args.putString("EXTRA_PREVIEW_MIME_TYPE", previewMimeType);
        }
        if (!TextUtils.isEmpty(previewUrl)) {
            args.putString("EXTRA_PREVIEW_URL", previewUrl);
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            args.putString("EXTRA_DOWNLOAD_URL", downloadUrl);
        }
        if (workType != null) {
            args.putSerializable("EXTRA_WORK_TYPE", workType);
        }
        if (!TextUtils.isEmpty(extension)) {
            args.putString("EXTRA_EXTENSION", extension);
        }

        WebPreviewFragment fragment = new WebPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static String getPreviewName(WebPreviewFragment fragment) {
        if (fragment == null) {
            return "";
        }
        if (fragment.getArguments() == null) {
            return "";
        }

        // getString with a default returns the empty string when the key is absent, which is how
        // skipped arguments come back.
        return fragment.getArguments().getString("EXTRA_PREVIEW_NAME", "");
    }

    public static String getPreviewMimeType(WebPreviewFragment fragment) {
        if (fragment == null) {
            return "";
        }
        if (fragment.getArguments() == null) {
            return "";
        }

        return fragment.getArguments().getString("EXTRA_PREVIEW_MIME_TYPE", "");
    }

    public static String getPreviewUrl(WebPreviewFragment fragment) {
        if (fragment == null) {
            return "";
        }
        if (fragment.getArguments() == null) {
            return "";
        }

        return fragment.getArguments().getString("EXTRA_PREVIEW_URL", "");
    }

    public static String getDownloadUrl(WebPreviewFragment fragment) {
        if (fragment == null) {
            return "";
        }
        if (fragment.getArguments() == null) {
            return "";
        }

        return fragment.getArguments().getString("EXTRA_DOWNLOAD_URL", "");
    }

    public static String getExtension(WebPreviewFragment fragment) {
        if (fragment == null) {
            return "";
        }
        if (fragment.getArguments() == null) {
            return "";
        }

        return fragment.getArguments().getString("EXTRA_EXTENSION", "");
    }

    public static DorvitroService getWorkType(WebPreviewFragment fragment) {
        if (fragment == null) {
            return null;
        }
        if (fragment.getArguments() == null) {
            return null;
        }
        // Casts the stored serializable; null when newInstance was given a null work type.
        return (DorvitroService) fragment.getArguments().getSerializable("EXTRA_WORK_TYPE");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The screen is built before super.onAttach, and again on every attach. Each attach
        // therefore gets a fresh screen and view, while the assembler reuses any reducer already
        // stored for this fragment.
        PreviewAssembler assembler = new PreviewAssembler();
        screen = assembler.createPreviewScreen(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned the screen's view, so initViews can work with that
        // view.
        screen.initViews();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on onAttach having set screen; the inflater and container are not used.
        return screen.getView();
    }
}
