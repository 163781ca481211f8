/*
 * Sends analytics events, screen views and timings to Firebase Analytics, and keeps the tenant and
 * member id user properties in step with the login state. The constructor sets those properties at
 * once if already logged in, then subscribes to later logged-in login infos to set them again. The
 * four track overloads all funnel into sendEvent; a missing label falls back to the event's own,
 * and a missing value becomes -1. The trackSpeed method changes the shared Speed constant's
 * category, so later calls for the same constant are tagged differently.
 */
package com.dorvitro.messenger.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.messenger.util.common.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridalio.android.toastappbase.log.BaseLog;

public class FirebaseEventTracker implements EventTracker {

    private final FirebaseAnalytics analytics;

    public FirebaseEventTracker(
            @NonNull FirebaseAnalytics analytics,
            @NonNull LoginRepository loginRepository
    ) {
        this.analytics = analytics;
        // Covers a session that already exists, which the login stream below may not re-emit.
        if (loginRepository.isLogged()) {
            analytics.setUserProperty("tenant", loginRepository.getTenantName());
            analytics.setUserProperty("memberId", loginRepository.getMemberId());
        }
        // Errors are completed away and elements discarded, so the subscription only runs the
        // property update and never fails.
        loginRepository.observeLoginInfo()
                .filter(LoginInfo::isLogged)
                .doOnNext(loginInfo -> setUserProperties(analytics, loginRepository, loginInfo))
                .ignoreElements()
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Reads the values from the repository rather than from loginInfo.
     */
    private static void setUserProperties(
            FirebaseAnalytics analytics,
            LoginRepository loginRepository,
            LoginInfo loginInfo
    ) {
        analytics.setUserProperty("tenant", loginRepository.getTenantName());
        analytics.setUserProperty("memberId", loginRepository.getMemberId());
    }

    @Override
    public void track(TrackingEvent event) {
        // Uses the event's built-in label and, through the next overload, the value -1.
        track(event, event.getLabel());
    }

    @Override
    public void track(TrackingEvent event, String label) {
        track(event, label, -1);
    }

    @Override
    public void track(TrackingEvent event, long value) {
        track(event, event.getLabel(), value);
    }

    @Override
    public void track(TrackingEvent event, String label, long value) {
        sendEvent(event.getCategory(), event.getAction(), label, value);
    }

    @Override
    public void trackScreen(Screen screen) {
        trackScreen(screen, "");
    }

    @Override
    public void trackScreen(Screen screen, String page) {
        // The screen is logged through toString (its display label) but sent as name(), the
        // constant name.
        BaseLog.d("screen : " + screen + ", page : " + page);
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen.name());
        // A null or empty page is left out of the bundle rather than sent blank.
        if (StringUtils.isNotEmpty(page)) {
            bundle.putString("page", page);
        }
        analytics.logEvent("screen", bundle);
    }

    @Override
    public void trackSpeed(Speed speed, long value) {
        BaseLog.d("category : " + speed.getCategory() + ", action : " + speed.getVariable() +
                ", label : " + speed.getLabel() + ", value : " + value);
        // Negative timings are logged but never sent, e.g. a value of -1 leaves no Firebase event.
        if (value < 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("category", speed.getCategory());
        bundle.putString("variable", speed.getVariable());
        bundle.putString("label", speed.getLabel());
        bundle.putLong("value", value);
        analytics.logEvent("speed", bundle);

        // after the first measurement, later ones are recorded as re-runs
        if (speed.getCategory().equals(Category.FirstRun.toString())) {
            speed.setCategory(Category.ReRun);
        }
    }

    /*  ----------------------------------------------------------------------  */
    //  private
    /*  ----------------------------------------------------------------------  */
    private void sendEvent(String category, String action, String label, long value) {
        BaseLog.d("category : " + category + ", action : " + action + ", label : " + label + ", value : " + value);
        // Events without a category or action are dropped after logging; an empty label is still
        // sent.
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(action)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("variable", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        analytics.logEvent("event", bundle);
    }
}
