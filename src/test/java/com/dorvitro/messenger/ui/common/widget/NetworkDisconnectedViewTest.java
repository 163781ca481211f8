/*
 * Checks when NetworkDisconnectedView shows itself, moving the main looper's clock with
 * ShadowLooper instead of waiting in real time. UNAVAILABLE sets the message at once but shows the
 * view only later: after more than 2900 ms and by 3100 ms. SOCKET_ALSO_AVAILABLE hides the view,
 * and if it arrives within that delay the pending show never happens.
 */
package com.dorvitro.messenger.ui.common.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkDisconnectedViewTest {

    @Test
    public void showsTheStateMessageAfterTheDelayAndHidesOnRecovery() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkDisconnectedView view = new NetworkDisconnectedView(context);
        // Starting GONE means any later VISIBLE comes from the view's own delayed show.
        view.setVisibility(View.GONE);

        view.setNetworkState(NetworkState.UNAVAILABLE);
        TextView message = view.findViewById(R.id.message_text_view);
        // The text is already set before any looper time passes.
        assertEquals(context.getString(R.string.network_disconnected), message.getText().toString());
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
        // 2900 + 200 = 3100 ms, so the delay ends somewhere between 2900 and 3100 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());

        view.setNetworkState(NetworkState.SOCKET_ALSO_AVAILABLE);
        // Idling without a duration runs only tasks already due, so the hide happens immediately.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aRecoveryWithinTheDelayNeverShowsTheView() {
        NetworkDisconnectedView view = new NetworkDisconnectedView(RuntimeEnvironment.getApplication());
        view.setVisibility(View.GONE);

        view.setNetworkState(NetworkState.NETWORK_ONLY_AVAILABLE);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        view.setNetworkState(NetworkState.SOCKET_ALSO_AVAILABLE);
        // Five seconds is well past the delay, so a view still GONE means the pending show was
        // dropped, not just late.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
    }
}
