/*
 * Shows a picked image in a crop view and, on confirm, hands the cropped bitmap to
 * ProfileCropViewModel to be written as a JPEG and uploaded as a channel or member profile image.
 * One of the two factory methods supplies the target id together with the image Uri and file path.
 * The path is used to read the EXIF rotation off the main thread before the Uri is loaded into the
 * crop view. The view model reports one integer code through LiveData. Code 0 finishes the host
 * activity with RESULT_OK; other codes become a result extra, a dialog or a toast.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.SettingRepository;
import com.dorvitro.messenger.util.image.ExifHelper;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.squareup.picasso.Callback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileCropFragment extends Fragment {
    private static final String ARG_MEMBER_ID = "ARG_MEMBER_ID";
    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String ARG_IMAGE_URI = "ARG_IMAGE_URI";
    private static final String ARG_IMAGE_PATH = "ARG_IMAGE_PATH";

    private PhotoCropView cropView;
    private Button confirmButton;
    private String memberId;
    private String channelId;
    private Uri imageUri;
    /**
     * File path of the picked image, used only for the EXIF rotation lookup; the image itself is
     * loaded from imageUri.
     */
    private String imagePath;
    private ProfileCropViewModel viewModel;

    /**
     * Despite its name, this holds the EXIF-rotation subscription started in setupView, not the
     * save.
     */
    private Disposable saveDisposable;

    /**
     * Only the channel id is stored, so memberId stays null and the view model uploads to the
     * channel.
     */
    public static Fragment newInstanceForChannel(String channelId, Uri imageUri, String filePath) {
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        args.putString(ARG_IMAGE_PATH, filePath);
        Fragment fragment = new ProfileCropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the member id is stored; the view model checks the channel id first, and it is null
     * here, so the member upload runs.
     */
    public static Fragment newInstanceForMember(String memberId, Uri imageUri, String filePath) {
        Bundle args = new Bundle();
        args.putString(ARG_MEMBER_ID, memberId);
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        args.putString(ARG_IMAGE_PATH, filePath);
        Fragment fragment = new ProfileCropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_crop, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Arguments must be read first, because setupView uses imageUri and imagePath and
        // initViewModel passes both ids to the factory.
        readArguments(getArguments());
        setupView();
        initViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing here stops a late EXIF result from loading into a crop view whose layout has
        // already been torn down.
        if (null != saveDisposable && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
    }

    private void bindViews(View view) {
        PhotoCropLayout cropLayout = view.findViewById(R.id.crop_layout);
        cropView = cropLayout.getCropView();

        confirmButton = view.findViewById(R.id.confirm_btn);
        // The button's enabled state is only changed by the load callback in setupView, which
        // enables it after loading succeeds or fails.
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        // The name comes from the current time to the second, for example
        // JPEG_<yyyyMMdd_HHmmss>_.jpg in the public Pictures directory, so two confirms in the
        // same second write to the same file.
        String targetPath = createTargetPath();
        // The write and the upload run on an io thread; the outcome returns through the LiveData
        // observed in initViewModel and lands in onResultCode.
        viewModel.saveBitmap(cropView.getCroppedBitmap(), targetPath);
    }

    private String createTargetPath() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return storageDir + "/" + imageFileName + ".jpg";
    }

    private void initViewModel() {
        ChannelRepository channelRepository = DataComponent.getChannelRepository();
        SettingRepository memberRepository = DataComponent.getSettingRepository();
        // ViewModelProviders keeps one view model per fragment across configuration changes, so
        // the factory's ids only matter when it is first created.
        viewModel = ViewModelProviders.of(this, new ProfileCropViewModel.Factory(channelId, memberId, channelRepository, memberRepository)).get(ProfileCropViewModel.class);
        viewModel.getResultLiveData().observe(this, this::onResultCode);
    }

    private void readArguments(Bundle args) {
        // With no arguments, all four fields stay null, and the view model then skips the upload
        // but still reports success.
        if (null == args) {
            return;
        }
        memberId = args.getString(ARG_MEMBER_ID);
        channelId = args.getString(ARG_CHANNEL_ID);
        imageUri = args.getParcelable(ARG_IMAGE_URI);
        imagePath = args.getString(ARG_IMAGE_PATH);
    }

    private void setupView() {
        Callback loadCallback = new Callback() {
            @Override
            public void onSuccess() {
                confirmButton.setEnabled(true);
            }

            @Override
            public void onError(Exception e) {
                confirmButton.setEnabled(true);
            }
        };

        cropView.setMaximumScale(5f);
        // Whether the rotation lookup succeeds or fails, the image is loaded and loadCallback
        // runs. A failure loads it without rotation through onLoadError.
        saveDisposable = ExifHelper
                .getExifRotationAsync(imagePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (rotation) -> loadProfileImage(loadCallback, rotation),
                        (error) -> onLoadError(loadCallback, error)
                );
    }

    private void loadProfileImage(Callback loadCallback, Integer rotation) {
        ImageLoader2.loadUriRotated(imageUri, cropView, rotation, loadCallback);
    }

    private void onLoadError(Callback loadCallback, Throwable error) {
        ImageLoader2.loadUri(imageUri, cropView, loadCallback);
    }

    private void onResultCode(Integer errorCode) {
        // A null value is ignored, so only codes posted by the view model act.
        if (null == errorCode) {
            return;
        }

        // 0 is the value onSaveSuccess posts; anything else comes from the view model's
        // toErrorCode.
        if (errorCode == 0) {
            finishWithSuccess();
        } else {
            finishWithError(errorCode);
        }
    }

    private void finishWithSuccess() {
        Activity activity = getActivity();
        // If the fragment is no longer attached there is no activity, so the success result is
        // dropped without finishing.
        if (null == activity) {
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void finishWithError(int errorCode) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        // These two codes are not treated as failures here. They go back to the caller as
        // RESULT_OK with an "errorCode" extra. Every other code shows a message; the file-sending
        // codes keep the screen open under their dialog, the rest then finish.
        if (errorCode == -3 || errorCode == -400201) {
            Intent intent = new Intent();
            intent.putExtra("errorCode", errorCode);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (errorCode == -400204 || errorCode == -400203) {
            DialogFactory.createConfirmDialog(activity, getString(R.string.alert_acl_file_sending_error), null).show();
            return;
        } else if (errorCode == -400410) {
            Toast.makeText(activity, getString(R.string.alert_acl_forbidden_extension_upload_error), Toast.LENGTH_LONG).show();
        } else if (errorCode == -5) {
            Toast.makeText(activity, R.string.network_disconnected, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.dialog_message_error, Toast.LENGTH_SHORT).show();
        }
        // Only the toast branches reach this line; the pass-through branch has already finished
        // the activity, and the dialog branch returned early.
        activity.finish();
    }
}
