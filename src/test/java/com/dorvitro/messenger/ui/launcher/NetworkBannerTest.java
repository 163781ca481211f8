package com.dorvitro.messenger.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.main.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The main screen tells the user when the device loses its network, a few seconds later (a
 * short drop shows nothing), and the banner goes once the network and the server connection are
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkBannerTest {

    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        AppStart.startProcess();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        network(true);
        AppStart.stop();
    }

    /** The device's network goes away or comes back; the system broadcasts the change. */
    private void network(boolean connected) {
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBannerShowsWhileTheNetworkIsGone() throws Exception {
        MainActivity main = AppStart.startSignedIn("bob@acme.example", "bob-pass");
        View banner = main.findViewById(R.id.disconnect);
        TextView message = banner.findViewById(R.id.message_text_view);
        assertEquals(View.GONE, banner.getVisibility());

        network(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("a short drop shows nothing", View.GONE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.network_disconnected), message.getText().toString());

        // Back online: the app reconnects to the server, and the banner goes.
        network(true);
        LoginScreens.waitFor("the banner to go", () -> banner.getVisibility() == View.GONE);
    }
}
