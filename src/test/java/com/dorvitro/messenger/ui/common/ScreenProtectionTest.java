package com.dorvitro.messenger.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.dorvitro.messenger.ui.about.AboutActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.launching.BaseLaunching;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The screens of a member of a tenant the remote config lists for screen protection can't be
 * captured; once the tenant is off the list they can again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenProtectionTest {

    @After
    public void tearDown() throws Exception {
        protect("");
        AppStart.stop();
    }

    @Test
    public void theScreensOfAProtectedTenantCantBeCaptured() throws Exception {
        AppStart.startProcess();
        protect("300;100");
        MainActivity main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure(main));

        protect("300");
        // The next screen opened (About, from the settings tab) may be captured again.
        assertEquals(0, secure(ChannelScreens.start(AboutActivity.class, new Intent(main, AboutActivity.class))));
    }

    private static int secure(Activity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    /** The operator lists the tenants; the app's remote-config fetch brings the list. */
    private static void protect(String tenantIds) {
        StandInServer.editData(data -> {
            JsonObject custom = data.getAsJsonObject("launching").getAsJsonObject("YOUR_LAUNCHING_APP_KEY").getAsJsonObject("custom");
            custom.addProperty("screenProtectionTenants", tenantIds);
        });
        BaseLaunching.getRemoteConfig().fetch().blockingAwait();
    }
}
