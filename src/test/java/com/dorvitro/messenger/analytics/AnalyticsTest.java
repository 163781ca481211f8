package com.dorvitro.messenger.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.App;
import com.dorvitro.messenger.ui.about.AboutActivity;
import com.dorvitro.messenger.ui.channel.ChannelScreens;
import com.dorvitro.messenger.ui.launcher.AppStart;
import com.dorvitro.messenger.ui.main.MainActivity;
import com.google.android.gms.measurement.AppMeasurementService;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45: the screens a member opens reach Firebase Analytics as "screen" events. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theLicencesPageOpenedIsRecordedAsAScreenEvent() throws Exception {
        // As Android does for an installed app: its normal permissions are granted, and binding to
        // the analytics library's service reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        Intent bind = new Intent("com.google.android.gms.measurement.START")
                .setClass(RuntimeEnvironment.getApplication(), AppMeasurementService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), Robolectric.setupService(AppMeasurementService.class).onBind(bind));
        AppStart.startProcess();
        MainActivity main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        AboutActivity about = ChannelScreens.start(AboutActivity.class, new Intent(main, AboutActivity.class));
        about.findViewById(R.id.btn_open_source_licenses).performClick();

        App.waitFor("the screen event in Firebase Analytics's store", () -> recorded("screen", "SettingOpenSourceLicense"));
    }

    /** Whether the analytics library's event store holds an event of the name carrying the value. */
    private static boolean recorded(String name, String value) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("google_app_measurement.db");
        if (!db.exists()) {
            return false;
        }
        try (SQLiteDatabase store = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = store.rawQuery("SELECT data FROM raw_events WHERE name = ?", new String[] {name})) {
            while (events.moveToNext()) {
                if (new String(events.getBlob(0), StandardCharsets.ISO_8859_1).contains(value)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            // The library is still creating its tables.
        }
        return false;
    }
}
