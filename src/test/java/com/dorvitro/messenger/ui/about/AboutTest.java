/*
 * Checks the About screen and the notice page a login can lead to, both run under Robolectric. The
 * first test writes a new terms address into the server's remote-config data and fetches the
 * config again. It then opens About from the settings tab and checks the versions, the terms page,
 * the licences and the back press. Its finally block puts the saved address back and fetches
 * again. The second test signs in a member whose login is answered with a notice and feeds a link
 * to the notice page's WebViewClient. The two urls helpers reach the URLs object nested in the
 * launching data.
 */
package com.dorvitro.messenger.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.common.NoticeActivity;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.launcher.LauncherActivity;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.gson.JsonObject;
import com.pridalio.android.toastappbase.launching.BaseLaunching;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * About, opened from the settings tab, shows the installed and the latest version and opens
 * the terms at the address the remote config gives and the bundled licences; a login the server
 * answers with a notice shows the notice page, whose links lead back into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The terms web view must load this address exactly, query string included.
     */
    private static final String TERMS = "https://messenger.example/htmls/rules/use_policy.html?showTitle=false&rev=2";

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so an app started by one test does
        // not carry into the next.
        AppStart.stop();
    }

    @Test
    public void aboutShowsTheVersionsTheTermsOfTheRemoteConfigAndTheLicences() throws Exception {
        AppStart.startProcess();
        MainActivity main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        // Saved as a deep copy before the edit, so the finally block can restore the value the
        // data held before.
        String terms = urls().get("use_policy").getAsString();
        // The app already signed in with the old config, so it only sees this value after the
        // fetch below.
        StandInServer.editData(data -> urls(data).addProperty("use_policy", TERMS));
        try {
            // The answer reaches the app as its periodic remote-config fetch brings it.
            BaseLaunching.getRemoteConfig().fetch().blockingAwait();
            AppStart.settingsTab(main).findViewById(R.id.btn_about).performClick();
            // The click starts About through an intent; awaitStarted hands over that intent and
            // start builds the activity from it.
            AboutActivity about = ChannelScreens.start(AboutActivity.class, AppStart.awaitStarted(main));

            assertTrue(AppStart.visibleTexts(about).toString(), AppStart.visibleTexts(about).containsAll(Arrays.asList("1.8.38", "1.8.40")));
            about.findViewById(R.id.btn_service_terms_and_conditions).performClick();
            // The terms page goes through loadUrl, so the shadow's last loaded URL is compared.
            assertEquals(TERMS, shadowOf((WebView) about.findViewById(R.id.terms)).getLastLoadedUrl());
            about.findViewById(R.id.btn_open_source_licenses).performClick();
            // The licences come through loadData rather than a URL, so the loaded HTML is searched
            // instead.
            assertTrue(shadowOf((WebView) about.findViewById(R.id.license)).getLastLoadData().data.contains("Open source licenses"));
            about.onBackPressed();
            // Back with a page open hides the web view container.
            assertEquals(View.GONE, about.findViewById(R.id.webview_container).getVisibility());
        } finally {
            // Restoring and fetching again keeps the app's config in step with the server data for
            // whatever runs next.
            StandInServer.editData(data -> urls(data).addProperty("use_policy", terms));
            BaseLaunching.getRemoteConfig().fetch().blockingAwait();
        }
    }

    @Test
    public void aLoginAnsweredWithANoticeShowsItAndItsLinksLeadBackToTheLauncher() throws Exception {
        AppStart.startProcess();
        LauncherActivity launcher = AppStart.launchPastOptionalUpdate().get();
        AppStart.signIn(launcher, "gina@globex.example", "gina-pass", "globex");

        Intent notice = AppStart.awaitStarted(launcher);
        NoticeActivity page = ChannelScreens.start(NoticeActivity.class, notice);
        WebView web = page.findViewById(R.id.notice);
        // The notice page loads a server-relative path, not a full address.
        assertEquals("/v2/mapi/subscription", shadowOf(web).getLastLoadedUrl());
        // Calls the client directly, as the WebView would when a link in the page is tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://globex.service.example/");
        assertEquals(LauncherActivity.class.getName(), AppStart.awaitStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /**
     * editData only hands out the data inside its lambda, so a one-element array carries the copy
     * out; deepCopy keeps later edits from reaching it.
     */
    private static JsonObject urls() {
        JsonObject[] urls = new JsonObject[1];
        StandInServer.editData(data -> urls[0] = urls(data).deepCopy());
        return urls[0];
    }

    /**
     * Gson returns null for a missing member, so if any level is absent the next getAsJsonObject
     * call throws a NullPointerException.
     */
    private static JsonObject urls(JsonObject data) {
        return data.getAsJsonObject("launching").getAsJsonObject("YOUR_LAUNCHING_APP_KEY")
                .getAsJsonObject("custom").getAsJsonObject("URLs");
    }
}
