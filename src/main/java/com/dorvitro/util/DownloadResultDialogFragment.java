/*
 * Shows a small borderless dialog with a success or failure icon and message after a download,
 * then dismisses it by itself after 1200 ms. newInstance stores the result in the arguments. show
 * replaces any dialog already under the same tag and schedules the dismissal. onCreateView then
 * picks the image and text from the stored flag.
 */
package com.dorvitro.util;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorvitro.R;

public class DownloadResultDialogFragment extends DialogFragment {
    private final Handler handler = new Handler();

    public static DownloadResultDialogFragment newInstance(boolean downloadResult) {
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field so the value is restored when the fragment is
        // recreated.
        args.putBoolean("download_success", downloadResult);

        DownloadResultDialogFragment fragment = new DownloadResultDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void show(FragmentActivity activity) {
        // Nothing is shown once the activity is finishing or destroyed. isDestroyed exists only
        // from API 17, so older versions check finishing alone.
        if (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            FragmentManager fm = activity.getSupportFragmentManager();
            DialogFragment fragment = (DialogFragment)fm.findFragmentByTag("download_result_dialog");
            // An earlier result dialog is dismissed if it is on screen and otherwise just removed,
            // so a single one stays attached under the tag.
            if (fragment != null) {
                if (fragment.isVisible()) {
                    fragment.dismissAllowingStateLoss();
                } else {
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }

            // The timer starts before the add is committed; when it fires, dismissIfVisible does
            // nothing if the dialog is not showing by then.
            scheduleAutoDismiss();
            // Allowing state loss lets the add go through even after the activity has saved its
            // state.
            fm.beginTransaction().add(this, "download_result_dialog").commitAllowingStateLoss();
        }
    }

    private void scheduleAutoDismiss() {
        if (handler != null) {
            handler.postDelayed(this::dismissIfVisible, 1200);
        }

    }

    private void dismissIfVisible() {
        if (isVisible()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AutoDismissDialogAnimation);
            // With no dim and a transparent background, only the layout's own content is visible;
            // a tap outside closes it before the timer does.
            window.setDimAmount(0.0f);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_auto_dismiss_dialog, container);
        // Missing arguments count as a failed download.
        boolean downloadSuccess = getArguments() != null && getArguments().getBoolean("download_success");
        TextView resultText = (TextView)layout.findViewById(R.id.result_text);
        ImageView resultImage = (ImageView)layout.findViewById(R.id.result_image);
        resultImage.setImageDrawable(ContextCompat.getDrawable(getContext(), (downloadSuccess ? R.drawable.ic_img_download_success : R.drawable.ic_img_download_fail)));
        resultText.setText(downloadSuccess ? R.string.download_succeed : R.string.download_failed);
        return layout;
    }
}
