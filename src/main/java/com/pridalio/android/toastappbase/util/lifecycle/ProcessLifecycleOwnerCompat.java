/*
 * Counts the started and resumed activities across the app to tell registered listeners when the
 * whole app moves to the foreground or the background. A single static instance receives Activity
 * lifecycle callbacks. Foreground events fire on the first start and the first resume. The
 * background check after the last pause is posted to a Handler with a 700 ms delay, so switching
 * between activities or rotating does not report background. Two first-dispatch flags pair each
 * background report with the next foreground one.
 */
package com.pridalio.android.toastappbase.util.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Application의 Aliveness를 체크하는 유틸 클래스 입니다.
 *
 * 유틸 클래스를 사용하는 방법은 아래와 같습니다.
 *
 * 1. Application 클래스를 오버라이드한 객체를 작성합니다.
 * 2. onCreate 에서 ProcessLifecycleOwnerCompat 호출을 합니다.
 *
 * ```java
 * public class CustomApplication extends Application {
 *
 *     @Override
 *     public void onCreate() {
 *
 *         ...
 *         ProcessLifecycleOwnerCompat processLifecycleOwnerCompat = ProcessLifecycleOwnerCompat.get(this);
 *         processLifecycleOwnerCompat.addLifecycleListener(new OnProcessLifecycleListener() {
 *
 *             @Override
 *             public void onForeground(Activity activty, ActivityState activityState) {
 *                 BaseLog.d(token + "/ onForeground");
 *                 BaseLog.d(token + "/ last activty: " + activty + ", activity State: " + activityState);
 *             }
 *
 *             @Override
 *             public void onBackground(Activity activty, ActivityState activityState) {
 *                 BaseLog.d(token + "/ onBackground");
 *                 BaseLog.d(token + "/ last activty: " + activty + ", activity State: " + activityState);
 *             }
 *         });
 *
 *         ...
 *     }
 * }
 * ```
 * Application 클래스를 상속받은 클래스를 등록해야 합니다.
 * ```xml
 * <application
 *      ...
 *      android:name="com.pridalio.android.toastappbase.sample.base.CustomApplication">
 * ```
 *
 */
public final class ProcessLifecycleOwnerCompat {

    private static final ProcessLifecycleOwnerCompat instance = new ProcessLifecycleOwnerCompat();

    /**
     * These hold the number of activities between onStart and onStop, and between onResume and
     * onPause; zero means none is visible or none is in front.
     */
    private int activityStartCount = 0;
    private int activityResumeCount = 0;
    /**
     * True while a foreground event is due. It becomes false after onForeground fires and true
     * again only when a background event is dispatched, so listeners see foreground and background
     * alternate.
     */
    private boolean isFirstResumeDispatch = true;
    private boolean isFirstStartDispatch = true;

    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            handlePaused(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            handleResumed(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            handleStopped(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            handleStarted(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            // do nothing
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // do nothing
        }
    };

    private final List<OnProcessLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Runs the delayed background check. The only message sent to this handler has what 0, and its
     * obj carries the last paused activity.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj instanceof Activity) {
                Activity activity = (Activity) msg.obj;
                // Pause is dispatched first because it sets isFirstResumeDispatch, which the stop
                // check needs; if the activity already stopped during the delay, ON_STOP is
                // reported here.
                dispatchPaused(activity);
                dispatchStopped(activity);
                // Clears the activity from the message so the Message, once recycled, keeps no
                // reference to it.
                msg.obj = null;

                return true;
            }

            return false;
        }
    });

    private ProcessLifecycleOwnerCompat() {
        // do nothing
    }

    /**
     * Unregistering first means repeated calls with the same application leave a single
     * registration, so no callback is counted twice.
     */
    public static ProcessLifecycleOwnerCompat get(Application application) {
        application.unregisterActivityLifecycleCallbacks(instance.activityLifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(instance.activityLifecycleCallbacks);
        return instance;
    }

    public void addLifecycleListener(OnProcessLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(OnProcessLifecycleListener listener) {
        if (lifecycleListeners.contains(listener)) {
            lifecycleListeners.remove(listener);
        }
    }

    private void handleResumed(Activity activity) {
        activityResumeCount++;
        // Only the change from zero to one resumed activity matters: either report foreground or,
        // if no background was reported since, cancel the pending check. For example, A pauses
        // (count 0, check posted) and B resumes (count 1) within 700 ms, so the message is removed
        // and nothing is reported.
        if (activityResumeCount == 1) {
            if (isFirstResumeDispatch) {
                for (OnProcessLifecycleListener listener : lifecycleListeners) {
                    listener.onForeground(activity, ActivityState.ON_RESUME);
                }
                isFirstResumeDispatch = false;

            } else {
                handler.removeMessages(0);
            }
        }
    }

    private void handleStarted(Activity activity) {
        activityStartCount++;
        // Android calls onStart before onResume, so on return listeners get ON_START and then
        // ON_RESUME.
        if (activityStartCount == 1 && isFirstStartDispatch) {
            for (OnProcessLifecycleListener listener : lifecycleListeners) {
                listener.onForeground(activity, ActivityState.ON_START);
            }
            isFirstStartDispatch = false;
        }
    }

    private void handlePaused(Activity activity) {
        activityResumeCount--;
        if (activityResumeCount == 0) {
            // background dispatch is delayed so a quick resume can cancel it
            Message message = Message.obtain();
            message.what = 0;
            message.obj = activity;
            handler.sendMessageDelayed(message, 700);
        }
    }

    private void handleStopped(Activity activity) {
        activityStartCount--;
        // If the stop arrives before the delayed check has run, isFirstResumeDispatch is still
        // false and nothing is sent here; the handler reports ON_STOP when it fires.
        dispatchStopped(activity);
    }

    private void dispatchPaused(Activity activity) {
        // Reports only if no activity is resumed when the delay ends; setting
        // isFirstResumeDispatch lets the next resume report foreground.
        if (activityResumeCount == 0) {
            isFirstResumeDispatch = true;
            for (OnProcessLifecycleListener lifecycleCompat : lifecycleListeners) {
                lifecycleCompat.onBackground(activity, ActivityState.ON_PAUSE);
            }
        }
    }

    private void dispatchStopped(Activity activity) {
        if (activityStartCount == 0 && isFirstResumeDispatch) {
            for (OnProcessLifecycleListener lifecycleCompat : lifecycleListeners) {
                lifecycleCompat.onBackground(activity, ActivityState.ON_STOP);
            }
            // Re-arms the ON_START report for the next time an activity starts.
            isFirstStartDispatch = true;
        }
    }
}
