/*
 * Walks from a signed-in main screen into the debug tools: a long press on About, the debug-mode
 * button, then the web socket debug entry. The test takes the start intent for
 * DorvitroDebuggerService from the application's shadow. It runs the service by hand with
 * Robolectric.buildService, since Robolectric only records started services. It finds the overlay
 * as the last view added to the service's window manager, closes it, and checks that the view is
 * removed and the service stopped. tearDown stops the activities AppStart started.
 */
package com.dorvitro.messenger.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A long press on About turns debug mode on; the debug screen's web socket window opens the
 * overlay over every app, and its close button takes it away again.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugOverlayTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theDebugScreenOpensAndClosesTheWebSocketOverlay() throws Exception {
        // The process start comes first, so the sign-in below runs against a newly wired
        // application.
        AppStart.startProcess();
        MainActivity main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        View settings = AppStart.settingsTab(main);
        settings.findViewById(R.id.btn_about).performLongClick();
        settings.findViewById(R.id.btn_debug_mode).performClick();
        // The member has allowed the app to draw over others.
        ShadowSettings.setCanDrawOverlays(true);
        // The entry is found by its label from the string resource.
        ChannelScreens.tapChannel(main, main.getString(R.string.websocket_debug));

        // The intent the app passed to startService; nothing has run the service yet.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DorvitroDebuggerService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, after create.
        DorvitroDebuggerService service = Robolectric.buildService(DorvitroDebuggerService.class, start).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The newest window view is taken as the overlay; the instanceof check confirms that
        // choice.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertTrue(overlay instanceof DebugView);

        overlay.findViewById(R.id.button_close).performClick();
        // The close button both removes the window view and stops the service; this line and the
        // next check each.
        assertFalse(windows.getViews().contains(overlay));
        assertEquals(DorvitroDebuggerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
