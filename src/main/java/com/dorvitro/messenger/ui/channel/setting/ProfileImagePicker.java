/*
 * Lets a fragment obtain a profile image from the gallery or the camera and forwards it to the
 * crop screen. requestImagePick needs a BaseActivity host and storage and camera permissions, then
 * shows a popup menu at the anchor view. A gallery pick uses request code 1113. A camera capture
 * uses 1112, after a temporary JPEG is created in Pictures and its Uri, plus its path on API N and
 * above, are stored in fields. The host fragment must pass its activity results to
 * handleActivityResult, which starts ProfileCropActivity with request code 1114; the camera fields
 * live on this object, so the same instance must receive that result.
 */
package com.dorvitro.messenger.ui.channel.setting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.util.system.UriPathUtils;
import com.gun0912.tedpermission.TedPermissionResult;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileImagePicker {
    /**
     * Set once the temp file exists, and used when the camera result carries no data Uri.
     */
    private Uri cameraImageUri;
    /**
     * Assigned only on API N and above, in toUri; on older versions it stays null and the crop
     * screen receives a null path.
     */
    private String cameraImagePath;
    private final Fragment fragment;
    private final View anchorView;

    public ProfileImagePicker(@NonNull Fragment targetFragment, @NonNull View anchorView) {
        this.fragment = targetFragment;
        this.anchorView = anchorView;
    }

    public void requestImagePick() {
        Consumer<Boolean> permissionConsumer = this::onPermissionGranted;
        // If the host is not a BaseActivity, nothing is shown and the call returns silently.
        if (!(fragment.getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        if (!activity.hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
            activity
                    .requestPermissions(
                            R.string.permission_relation_title_optional,
                            R.string.permission_relation_message_for_attachment,
                            R.string.permission_denied_alert_for_attachment,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                    )
                    .map(ProfileImagePicker::isPermissionGranted)
                    .subscribe(permissionConsumer, BaseLog::w);
        } else {
            // All permissions are already granted
            Single.just(Boolean.TRUE).subscribe(permissionConsumer, BaseLog::w);
        }
    }

    private void onPermissionGranted(Boolean isGranted) {
        // A denial does nothing further; requestPermissions has already been given a denial
        // message resource.
        if (isGranted) {
            showPopupMenu(fragment, anchorView);
        }
    }

    private static Boolean isPermissionGranted(TedPermissionResult result) {
        return result.isGranted();
    }

    public void handleActivityResult(@NonNull Fragment targetFragment, int requestCode, @Nullable Intent data, int requestCropId, @NonNull String newImagePath) {
        if (requestCode == 1112) {
            // The camera result prefers a Uri returned in the intent and falls back to the stored
            // cameraImageUri. The stored path goes along either way.
            startCrop(targetFragment, null != data && null != data.getData() ? data.getData() : cameraImageUri, cameraImagePath, requestCropId, newImagePath);
        } else if (requestCode == 1113) {
            // A gallery result with no Uri starts no crop, and a gallery pick never has a file
            // path, so null is passed.
            if (null != data && null != data.getData()) {
                startCrop(targetFragment, data.getData(), null, requestCropId, newImagePath);
            }
        }
    }

    private void startCrop(@NonNull Fragment targetFragment, @NonNull Uri targetImageUri, @Nullable String targetImagePath, int requestCropId, @NonNull String newImagePath) {
        // The crop result comes back to targetFragment under request code 1114.
        targetFragment.startActivityForResult(ProfileCropActivity.newIntent(targetFragment.getActivity(), requestCropId, newImagePath, targetImageUri, targetImagePath), 1114);
    }

    private void showPopupMenu(@NonNull Fragment fragment, @NonNull View anchorView) {
        if (null == fragment.getActivity()) {
            return;
        }
        PopupMenu actionPopupMenu = new PopupMenu(fragment.getActivity(), anchorView);
        actionPopupMenu.inflate(R.menu.menu_image_pick);
        actionPopupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(fragment, menuItem));
        actionPopupMenu.show();
    }

    private boolean onMenuItemSelected(@NonNull Fragment fragment, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.pick_from_gallery) {
            pickFromGallery(fragment);
            return true;
        } else if (menuItem.getItemId() == R.id.pick_from_cameta) {
            captureFromCamera(fragment);
            return true;
        }
        return false;
    }

    private void pickFromGallery(@NonNull Fragment fragment) {
        try {
            Intent item = new Intent(Intent.ACTION_PICK);
            item.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // If no activity can handle the pick intent, ActivityNotFoundException is caught and
            // the user sees a toast.
            fragment.startActivityForResult(Intent.createChooser(item, "Galley"), 1113);
        } catch (ActivityNotFoundException error) {
            Toast.makeText(fragment.getActivity(), R.string.alert_app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void emitTempFile(final SingleEmitter<File> emitter) throws IOException {
        emitter.onSuccess(createImageFile());
    }

    private void captureFromCamera(@NonNull Fragment fragment) {
        // No schedulers are set, so the whole chain runs on the calling thread. doAfterSuccess
        // stores the Uri after the downstream subscriber has started the camera, but still before
        // any result can return. An IOException from createImageFile skips every step and goes
        // straight to showPickError.
        Single
                .create(this::emitTempFile)
                .map(this::toUri)
                .doAfterSuccess(this::setCameraUri)
                .map(ProfileImagePicker::createCameraIntent)
                .subscribe(cameraImageIntent -> startResultActivity(fragment, cameraImageIntent),
                        throwable -> showPickError(fragment, throwable));
    }

    private Uri toUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImagePath = file.getAbsolutePath();
            return UriPathUtils.toContentUri(cameraImagePath);
        } else {
            return Uri.fromFile(file);
        }
    }

    private void setCameraUri(Uri uri) {
        cameraImageUri = uri;
    }

    private static Intent createCameraIntent(final Uri imageUri) {
        Intent item = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any existing flags with the single read-grant flag.
            item.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        item.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return Intent.createChooser(item, "Camera");
    }

    private static void startResultActivity(Fragment fragment, final Intent takePictureIntent) {
        fragment.startActivityForResult(takePictureIntent, 1112);
    }

    private static void showPickError(Fragment fragment, Throwable throwable) {
        // Every failure gets the same "app not found" message, including a failure to create the
        // temp file.
        Toast.makeText(fragment.getActivity(), R.string.alert_app_not_found, Toast.LENGTH_SHORT).show();
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between the prefix and ".jpg", so each call
        // gets a new file. It throws IOException if the directory cannot be written.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
