/*
 * Holds the update policy and notice data that the launching flow reads: version strings, update
 * links, a popup delay and a nested Notice whose messages come in four languages. Notice decides
 * from its start and end times whether a notice or maintenance is active now. Message picks the
 * text that matches the device's first configured language and falls back to English.
 */
package com.pridalio.android.toastappbase.launching;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 서버에서 받은 정책정보를 저장하는 클래스이다.
 */
@SuppressWarnings("WeakerAccess")
public class BaseLaunchingInfo {
    /**
     * A semicolon-separated list of versions. LaunchingImpl treats the installed version appearing
     * here as a forced update.
     */
    private String forcedUpdateVersions;
    private String latestVersion;
    private String updateUrl;
    private String updateUrlForChina;

    private String minimumVersion;

    /**
     * This flag is boxed, so it is null until set. LaunchingImpl uses it to decide between
     * Recommended and None for an optional update.
     */
    private Boolean isRequiredUpdate;
    /**
     * LaunchingImpl reads this as a number of hours, during which a postponed latest version stays
     * quiet.
     */
    private int popupDelay;

    private Notice notice;

    public String getForcedUpdateVersions() {
        return forcedUpdateVersions;
    }

    public Boolean getIsRequiredUpdate() {
        return isRequiredUpdate;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public Notice getNotice() {
        return notice;
    }

    public int getPopupDelay() {
        return popupDelay;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateUrlForChina() {
        return updateUrlForChina;
    }

    @Override
    public String toString() {
        return "BaseLaunchingInfo(forcedUpdateVersions=" + this.getForcedUpdateVersions() + ", latestVersion=" + this.getLatestVersion() + ", updateUrl=" + this.getUpdateUrl() + ", updateUrlForChina=" + this.getUpdateUrlForChina() + ", minimumVersion=" + this.getMinimumVersion() + ", isRequiredUpdate=" + this.getIsRequiredUpdate() + ", popupDelay=" + this.getPopupDelay() + ", notice=" + this.getNotice() + ")";
    }

    /**
     * Matches on the default locale's display country name rather than its language.
     * Locale.ENGLISH has no country, so that branch only matches a default locale without a
     * country, and anything unmatched returns Korean.
     */
    @Deprecated
    public static String getLocalizedString(Message message) {
        String country = Locale.getDefault().getDisplayCountry();
        if (Locale.JAPAN.getDisplayCountry().equals(country)) {
            return message.getJp();
        } else if (Locale.ENGLISH.getDisplayCountry().equals(country)) {
            return message.getEn();
        } else if (Locale.CHINA.getDisplayCountry().equals(country)) {
            return message.getZh();
        }

        // ko, default
        return message.getKo();
    }

    /**
     * This is an inner class, so each Notice belongs to an enclosing BaseLaunchingInfo instance.
     */
    public class Notice {
        private long noticeId;
        private Boolean isMaintaining;
        private String startTime;
        private String endTime;
        private int remindInterval;
        private Message message;
        private Message url;

        public String getEndTime() {
            return endTime;
        }

        public Boolean getIsMaintaining() {
            return isMaintaining;
        }

        /**
         * Returns an empty string when there is no message object. Otherwise it returns the
         * language-selected text, which may itself be null if that language was not provided.
         */
        public String getLocalizedMessage(Context context) {
            if (this.message == null) {
                return "";
            }

            return this.message.getMessage(context);
        }

        public String getLocalizedUrl(Context context) {
            if (this.url == null) {
                return "";
            }

            return this.url.getMessage(context);
        }

        public Message getMessage() {
            return message;
        }

        public long getNoticeId() {
            return noticeId;
        }

        public int getRemindInterval() {
            return remindInterval;
        }

        public String getStartTime() {
            return startTime;
        }

        public Message getUrl() {
            return url;
        }

        public boolean hasNotice() {
            return this.isInTime();
        }

        /**
         * True only when the flag is exactly TRUE and the current time lies inside the notice
         * window; a null flag counts as false.
         */
        public boolean isMaintaining() {
            return (!Boolean.TRUE.equals(this.isMaintaining)) ? false : this.isInTime();
        }

        @Override
        public String toString() {
            return "BaseLaunchingInfo.Notice(noticeId=" + this.getNoticeId() + ", isMaintaining=" + this.getIsMaintaining() + ", message=" + this.getMessage() + ", url=" + this.getUrl() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", remindInterval=" + this.getRemindInterval() + ")";
        }

        private Calendar convert(String time) {
            // The pattern needs the time-zone text directly after the seconds. Any parse failure,
            // including a null string, is logged and yields null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            Calendar calendar = Calendar.getInstance();

            try {
                calendar.setTimeInMillis(dateFormat.parse(time).getTime());

                return calendar;
            } catch (Exception e) {
                BaseLog.w(e);
            }

            return null;
        }

        /**
         * Both bounds are exclusive. An empty start returns false early. An unparsable or missing
         * end makes convert return null, and the dereference of that null is caught here, so the
         * window simply counts as closed.
         */
        private boolean isInTime() {
            try {
                if (TextUtils.isEmpty(this.startTime)) {
                    return false;
                }

                Calendar start = this.convert(this.startTime);
                Calendar end = this.convert(this.endTime);
                Calendar now = Calendar.getInstance();

                long timeInMillis;

                return start.getTimeInMillis() < (timeInMillis = now.getTimeInMillis()) && timeInMillis < end.getTimeInMillis();
            } catch (Exception e) {
                BaseLog.e(e.toString());
            }

            return false;
        }
    }

    public class Message {
        private String ko;
        private String en;
        private String jp;
        private String zh;

        /**
         * On API 24 and above the first entry of the configuration's locale list is used; below
         * that, the older single locale field is used. A null context or an empty list gives null,
         * which makes getMessage fall back to English.
         */
        private Locale getLocale(Context context) {
            Locale locale = null;
            if (context != null) {
                int apiLevel = Build.VERSION.SDK_INT;
                Configuration config = context.getResources().getConfiguration();
                if (apiLevel >= 24) {
                    LocaleList localeList = config.getLocales();
                    if (localeList != null && !localeList.isEmpty()) {
                        locale = localeList.get(0);
                    }
                } else {
                    locale = config.locale;
                }
            }

            return locale;
        }

        public String getEn() {
            return en;
        }

        public String getJp() {
            return jp;
        }

        public String getKo() {
            return ko;
        }

        public String getZh() {
            return zh;
        }

        /**
         * Compares only the language code, so every regional variant of Chinese maps to zh. The
         * language of Locale.JAPAN is ja, which selects the jp field.
         */
        public String getMessage(Context context) {
            String systemLanguage;

            Locale locale = this.getLocale(context);
            if (locale != null) {
                systemLanguage = locale.getLanguage();

                if (systemLanguage.equals(Locale.KOREA.getLanguage())) {
                    return this.getKo();
                } else if (systemLanguage.equals(Locale.ENGLISH.getLanguage())) {
                    return this.getEn();
                } else if (systemLanguage.equals(Locale.JAPAN.getLanguage())) {
                    return this.getJp();
                } else if (systemLanguage.equals(Locale.CHINA.getLanguage())) {
                    return this.getZh();
                }
            }

            return this.getEn();
        }

        @Override
        public String toString() {
            return "BaseLaunchingInfo.Message(ko=" + this.getKo() + ", en=" + this.getEn() + ", jp=" + this.getJp() + ", zh=" + this.getZh() + ")";
        }
    }
}
