/*
 * Sets up remote logging and remote configuration at startup and keeps the log's user fields in
 * step with the signed-in account. BaseLaunching is initialised before its remote config is read
 * to choose the send level. User fields are set once from the current login and again on each
 * login change that is emitted.
 */
package com.dorvitro.messenger;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.launching.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.LogLevel;

public class LoggingInitializer {

    public static void init(@NonNull Application application, LoginRepository accountManager) {
        BaseLog.instance.init(application, "YOUR_LOG_APP_KEY", false);
        BaseLaunching.instance.init(application, "YOUR_LAUNCHING_APP_KEY");
        BaseLog.setSendLogLevel(getLogLevel(BaseLaunching.getRemoteConfig()));

        updateUserFields(accountManager.getLoginInfo());

        // Updates run on the computation scheduler; an error is only logged, and under RxJava
        // rules it ends the subscription.
        accountManager.observeLoginInfo()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(LoggingInitializer::updateUserFields, BaseLog::w);
    }

    private static void updateUserFields(LoginInfo loginInfo) {
        // A null login blanks both fields instead of keeping the previous account's values.
        BaseLog.setUserField("tenantId", loginInfo != null ? loginInfo.tenantId : "");
        BaseLog.setUserField("memberId", loginInfo != null ? loginInfo.memberId : "");
    }

    @NonNull
    private static LogLevel getLogLevel(RemoteConfig remoteConfig) {
        // The remote long is matched against enum ordinals: 0 picks the first LogLevel constant
        // and 1 the second. A code with no matching ordinal, including a negative one, falls back
        // to WARN.
        final long levelCode = remoteConfig.getLong("launching.custom.androidClient.logLevel");
        for (LogLevel logLevel : LogLevel.values()) {
            if (logLevel.ordinal() == levelCode) {
                return logLevel;
            }
        }
        return LogLevel.WARN;
    }
}
