// Stand-in for org.webrtc.ThreadUtils (WebRTC Android API, not served).
package org.webrtc;

import android.os.Looper;

public class ThreadUtils {

    private ThreadUtils() {
    }

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
