package com.dorvitro.messenger.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission 허용을 위한 Helper
 */
public class PermissionHelper {

    public interface PermissionListener {
        /**
         * 전체 권한 획득
         * @param permissions 권한 명
         */
        void onAllGranted(String[] permissions);

        /**
         * custom 의 경우 권한 요청 결과를 제공
         * @param permissions 권한 명
         * @param grantResults 결과
         * @param isPermanentlyDenied 영구 거부 권한 포함 여부
         */
        void onPermissionResult(String[] permissions, int[] grantResults, boolean isPermanentlyDenied);

        /**
         * 권한 거부 처리, default ui 경우 허용하지 않음 버튼의 클릭에 대한 콜백
         */
        void onCancel();

        /**
         * 권한 거부 처리, default ui 경우 설정으로 안내를 통해 설정화면으로 이동시
         */
        void onOpenSettings();
    }

    /**
     * Used for permission checks and requests, the deny dialog and the settings screen.
     */
    private Activity activity;
    /**
     * Overwritten by every request, so a result is reported to the listener of the latest request.
     */
    private PermissionListener listener;

    /**
     * Also overwritten per request; it decides how a non-granted result is reported in
     * dispatchResult.
     */
    private PermissionNotifyUiType uiType = PermissionNotifyUiType.DEFAULT;

    /**
     * permission helper 초기화
     */
    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 권한 보유 체크
     */
    public boolean hasPermission(String permission) {
        return PermissionChecker.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 권한 허용 창 요청
     * @param permissions permission string 배열
     */
    public synchronized void requestPermissions(
            String[] permissions,
            String title,
            String msg,
            PermissionListener listener) {
        // Requests made through this public entry always use the DEFAULT deny dialog.
        requestWithUiType(permissions, PermissionNotifyUiType.DEFAULT
                , title, msg
                , listener);
    }

    private synchronized void requestWithUiType(
            String[] permissions,
            PermissionNotifyUiType uiType,
            String title, String msg,
            PermissionListener listener) {
        // Stored before asking the system, because onRequestPermissionsResult arrives later and
        // needs this listener and UI type.
        this.listener = listener;
        this.uiType = uiType;

        // Runtime permissions exist only from Android 6.0 (M); below that every declared
        // permission is already granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissionList = new ArrayList<>();
            // 전체 권한 체크하고 거부된 권한 수집
            for (String permission : permissions) {
                if (!hasPermission(permission)) {
                    deniedPermissionList.add(permission);
                }
            }

            // Only the missing permissions go to the system dialog. If none are missing,
            // onAllGranted gets the full input array right away and no dialog appears. An empty
            // input array also takes this branch.
            if (!deniedPermissionList.isEmpty()) {
                // 거부된 권한이 있음. 권한 요청
                requestSystemPermissions(
                        deniedPermissionList.toArray(new String[deniedPermissionList.size()]));
            } else {
                // 거부된 권한이 없음.
                if (listener != null) {
                    this.listener.onAllGranted(permissions);
                }
            }
        } else { // 6.0 미만 버전에서는 권한 별도 체크 없이 바로 전체 수락 처리
            if (listener != null) {
                this.listener.onAllGranted(permissions);
            }
        }
    }

    /**
     * 시스템 권한 요청 결과의 처리,
     * <br> activity 의 onRequestPermissionResult 에서 호출
     */
    public synchronized void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // With no listener, a result has nowhere to go and is dropped.
        if (listener == null) {
            return;
        }

        int allowedPermissionCount = 0;
        List<String> deniedPermissions = new ArrayList<>();

        // The current grant state is re-checked instead of reading grantResults; grantResults is
        // only passed through to a CUSTOM listener. An empty permissions array leaves both counts
        // at 0, so it is reported as all granted.
        for ( int i = 0, length = permissions.length; i < length; i++) {
            if (PermissionChecker.checkSelfPermission(activity, permissions[i])
                    == PackageManager.PERMISSION_GRANTED) {
                allowedPermissionCount += 1;
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (allowedPermissionCount == permissions.length) {
            // 전체 권한 true 인 경우
            notifyAllGranted(permissions);
        } else {
            // 영구 거부 권한 포함 유무
            boolean hasPermanentDenim = !getPermanentlyDeniedPermissions(deniedPermissions).isEmpty();

            dispatchResult(permissions, grantResults, hasPermanentDenim);
        }
    }

    /**
     * 영구 거부 권한 수집
     * <br><br> 거부된 권한 중 다시 묻기가 불가능한 권한만 추출한다.
     * <br> 해당 결과 배열이 0인경우는 영구거부가 없다.
     */
    private List<String> getPermanentlyDeniedPermissions(List<String > deniedPermissions) {
        List<String> permanentDeniedPermissions = new ArrayList<>();
        for (String permission : deniedPermissions) {
            if (isPermanentlyDenied(permission)) {
                permanentDeniedPermissions.add(permission);
            }
        }

        return permanentDeniedPermissions;
    }

    /**
     *
     * @param permission check permission
     * @return 영구 거부 되었는지?
     */
    private boolean isPermanentlyDenied(String permission) {
        // The starting value 1 is below M, so if the package lookup fails the method returns
        // false.
        int targetSdkVersion = 1;
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.w(e.getMessage() + " / Package name not found : " + activity.getPackageName());
        } catch (Exception e) {
            BaseLog.e("PermissionHelper", e);
        }



        // Apps targeting below M have no "don't ask again" state, so nothing counts as permanently
        // denied.
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            return false; // 그 이전엔 영구 거절 권한이 없었으니 false
        } else {
            // This is called only for permissions that were just denied. For those, a false
            // rationale flag means the system will not show the request dialog again.
            return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
    }

    /**
     * 권한 요청
     */
    private synchronized void requestSystemPermissions(String[] permissions) {
        // The activity must pass the result for request code 2000 back to
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, 2000);
    }

    private void openAppSettings() {
        // open settings
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private void notifyAllGranted(String[] permissions) {
        if (listener != null) {
            listener.onAllGranted(permissions);
        }
    }

    /**
     * 권한 요청에 대한 결과 처리
     * @param permissions permission 배열
     * @param grantResults 결과
     * @param hasPermanentDenim 영구거부 포함 유무
     */
    private void dispatchResult(String[] permissions, int[] grantResults, boolean hasPermanentDenim) {
        // With no listener, neither the dialog nor the callback happens.
        if (listener != null) {
            switch (uiType) {
                case CUSTOM:
                    listener.onPermissionResult(permissions, grantResults, hasPermanentDenim);
                    break;
                case DEFAULT:
                    // DEFAULT ignores grantResults and the permanent-denial flag and shows the
                    // same dialog in every case.
                    showDenyDialog();
                    break;
            }
        }
    }

    private void showDenyDialog() {
        // Message-only dialog with a cancel button and a setting button; each path ends in exactly
        // one listener callback.
        DialogFactory
                .createTwoButtonDialog(activity,
                        null,
                        activity.getString(R.string.alert_permission_deny_message),
                        R.string.cancel,
                        R.string.setting)
                .setConfirmListener(this::onDenyCancelled)
                .setCancelListener(this::onDenyOpenSettings)
                .show();
    }

    private void onDenyCancelled() {
        listener.onCancel();
    }

    private void onDenyOpenSettings() {
        // Settings are opened before the listener is told.
        this.openAppSettings();
        listener.onOpenSettings();
    }
}
