/*
 * Turns the BaseLaunchingInfo held by a RemoteConfig into a BaseLaunchingResult and records
 * postponements as timestamps in Preferences. getUpdateResult runs resolveResult afresh on each
 * call. checkVersions first normalizes the latest, minimum and installed version strings into
 * comparable longs stored in fields, and only then do the comparisons read those fields.
 * Postponing a version or a notice writes the current time under the version string or a
 * notice_id_ key. Later checks compare the hours elapsed against the interval the server gives.
 */
package com.pridalio.android.toastappbase.launching;

import android.util.Log;

import com.pridalio.android.toastappbase.preference.Preferences;

import java.util.ArrayList;
import java.util.List;

public class LaunchingImpl implements Launching {
    public static final String NOTICE_ID_PREFIX = "notice_id_";
    private Long currentVersionCode;
    private Long latestVersionCode;
    private Long minimumVersionCode;
    private String logTag = "LaunchingImpl";
    private final String appVersionName;
    private final Preferences preferences;
    private final RemoteConfig remoteConfig;

    LaunchingImpl(RemoteConfig remoteConfig, Preferences preferences, String appVersionName) {
        this.remoteConfig = remoteConfig;
        this.preferences = preferences;
        this.appVersionName = appVersionName;
    }

    private BaseLaunchingResult resolveResult(BaseLaunchingInfo info) {
        String errorString = this.checkVersions(info);
        if (errorString != null) {
            Log.w(this.logTag, errorString);
            return BaseLaunchingResult.None;
        }

        // The server flag is unboxed here; it gates whether an optional update is reported as
        // Recommended.
        boolean isRequiredUpdate = info.getIsRequiredUpdate();
        List<Long> versions = this.parseForcedUpdateVersions(info);

        BaseLaunchingResult result;

        // Maintenance takes precedence over any version check. Otherwise, with current 1.0.0,
        // minimum 1.1.0 and latest 1.2.0, the installed version is below the minimum and the
        // result is Required. A version listed as forced is also Required.
        if (info.getNotice() != null && info.getNotice().isMaintaining()) {
            result = BaseLaunchingResult.Maintaining;
        } else if (this.currentVersionCode < this.latestVersionCode) {
            if (this.currentVersionCode >= this.minimumVersionCode && !versions.contains(this.currentVersionCode)) {
                if (!isRequiredUpdate || this.isVersionPostponed(info.getLatestVersion(), info.getPopupDelay())) {
                    result = BaseLaunchingResult.None;
                } else {
                    result = BaseLaunchingResult.Recommended;
                }
            } else {
                result = BaseLaunchingResult.Required;
            }
        } else {
            result = BaseLaunchingResult.None;
        }

        return result.setHasNotice(this.shouldShowNotice(info.getNotice()));
    }

    private Long normalizeVersion(String version) {
        long normalized = -1L;

        try {
            String[] array = version.split("[.]");
            if (array.length >= 4) {
                normalized = Long.valueOf(array[0]) * 1000000000000L + Long.valueOf(array[1]) * 100000000L + Long.valueOf(array[2]) * 10000L;
                try {
                    return normalized + Long.valueOf(array[3]);
                } catch (NumberFormatException e) {
                    // 네 번째 자리를 해석할 수 없으면 앞의 세 자리만 사용한다.
                    Log.w(this.logTag, "4th string of version string is ignored. version : " + version);
                    return normalized;
                }
            } else if (array.length == 3) {
                return Long.valueOf(array[0]) * 1000000000000L + Long.valueOf(array[1]) * 100000000L + Long.valueOf(array[2]) * 10000L;
            } else {
                // A version with fewer than three parts, such as a two-part version, is rejected
                // with -1. A null string throws and also ends as -1, which checkVersions treats as
                // failure.
                Log.w(this.logTag, "Unexpected version string : " + version);
                return normalized;
            }
        } catch (Exception e) {
            Log.w(this.logTag, "normalizeVersion Exception : " + e.getMessage());
            return normalized;
        }
    }

    private boolean isNoticePostponed(long noticeId, int remindInterval) {
        return this.isPostponedWithin("notice_id_" + noticeId, remindInterval);
    }

    private boolean shouldShowNotice(BaseLaunchingInfo.Notice notice) {
        return notice != null && notice.hasNotice() && !this.isNoticePostponed(notice.getNoticeId(), notice.getRemindInterval());
    }

    private boolean isPostponedWithin(String key, int hours) {
        long postponedTime = this.preferences.getLong(key, -1L);
        boolean isPostponed = false;
        // A missing key reads as -1, which means never postponed.
        if (postponedTime > 0L) {
            long elapsedTime = System.currentTimeMillis() - postponedTime;
            // Integer division truncates to whole hours. A postponement made 90 minutes ago counts
            // as 1 hour, so it still applies when the interval is 2 but not when it is 1.
            long elapsedTimeInHour = elapsedTime / 1000L / 60L / 60L;
            Log.i(this.logTag, "elapsedTimeInHour : " + elapsedTimeInHour);
            isPostponed = elapsedTimeInHour < (long) hours;
        }

        return isPostponed;
    }

    private List<Long> parseForcedUpdateVersions(BaseLaunchingInfo info) {
        List<Long> versions = new ArrayList<Long>();
        if (info.getForcedUpdateVersions() != null) {
            String[] forcedVersionArray = info.getForcedUpdateVersions().split(";");

            for (int i = 0; i < forcedVersionArray.length; ++i) {
                // An unparsable entry becomes -1 and can never match the installed version,
                // because checkVersions has already required that version to be non-negative.
                versions.add(this.normalizeVersion(forcedVersionArray[i]));
            }
        }

        return versions;
    }

    private boolean isVersionPostponed(String versionString, int hours) {
        return this.isPostponedWithin(versionString, hours);
    }

    private String checkVersions(BaseLaunchingInfo info) {
        if (info == null) {
            return "BaseLaunchingInfo is null.";
        } else {
            this.latestVersionCode = this.normalizeVersion(info.getLatestVersion());
            this.minimumVersionCode = this.normalizeVersion(info.getMinimumVersion());
            this.currentVersionCode = this.normalizeVersion(this.appVersionName);
            Log.i(this.logTag, "Ver1 : " + this.latestVersionCode);
            Log.i(this.logTag, "Ver2 : " + this.minimumVersionCode);
            Log.i(this.logTag, "Ver3 : " + this.currentVersionCode);
            // If any version failed to normalize, resolveResult returns None rather than comparing
            // bad values.
            if (this.latestVersionCode >= 0L && this.minimumVersionCode >= 0L && this.currentVersionCode >= 0L) {
                return null;
            } else {
                String dividerString = "BaseLaunchingInfo : " + info.toString();
                return "Failed to normalize the version information." + dividerString;
            }
        }
    }

    @Override
    public BaseLaunchingResult getUpdateResult() {
        return this.resolveResult(this.remoteConfig.getBaseLaunchingInfo());
    }

    @Override
    public void postpone(BaseLaunchingInfo info) {
        if (info != null && info.getLatestVersion() != null) {
            // The key is the raw latest version string, matching what isVersionPostponed reads, so
            // a newer latest version starts without any postponement.
            this.preferences.putLong(info.getLatestVersion(), System.currentTimeMillis());
        }
    }

    @Override
    public void postponeNotice(long noticeId) {
        // Uses the same prefix string that isNoticePostponed builds its key from.
        this.preferences.putLong(NOTICE_ID_PREFIX + noticeId, System.currentTimeMillis());
    }
}
