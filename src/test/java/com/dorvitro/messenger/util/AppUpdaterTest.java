/*
 * Robolectric tests of the launching library against StandInServer, covering three cases. The
 * first is a direct update check through a listener. The second is the AppUpdater dialog shown
 * after the remote config has been fetched. The third is the periodic WorkManager job that fetch()
 * leaves scheduled. setUp makes sure WorkManager is initialized and initializes BaseCrypto and the
 * launching instance before each test, while the server is started once for the class. The last
 * test finds the single enqueued fetch job by its tag, rebuilds its worker from the stored
 * WorkSpec, and runs doWork on WorkManager's executor. It then reads the values the worker stored.
 */
package com.dorvitro.messenger.util;

import static com.pridalio.android.testing.OnDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.launching.BaseLaunching;
import com.pridalio.android.toastappbase.launching.BaseLaunchingError;
import com.pridalio.android.toastappbase.launching.BaseLaunchingInfo;
import com.pridalio.android.toastappbase.launching.BaseLaunchingListener;
import com.pridalio.android.toastappbase.launching.BaseLaunchingResult;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The launching answer over HTTPS (the stand-in's launching host; the installed version is the
 * manifest's 1.8.38, the server's latest 1.8.40) and the update gate that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /**
     * WorkManager tags each request with its worker's class name, so this tag finds the scheduled
     * remote config fetch.
     */
    private static final String FETCH_TAG =
            "com.pridalio.android.toastappbase.launching.RemoteConfigImpl$RemoteConfigFetcher";

    private Application application;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        BaseCrypto.init(application);
        // What androidx.startup's WorkManagerInitializer does when the app starts.
        try {
            // getInstance throws IllegalStateException while WorkManager is not initialized. Only
            // then is initialize called, since initializing a second time in the same process
            // would fail.
            WorkManager.getInstance(application);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(application, new Configuration.Builder().build());
        }
        // As LoggingInitializer calls it; a repeated init is refused and keeps the first.
        BaseLaunching.instance.init(application, "YOUR_LAUNCHING_APP_KEY");
    }

    @Test
    public void theLaunchingServerAnswersAnOptionalUpdate() throws InterruptedException {
        AtomicReference<BaseLaunchingResult> result = new AtomicReference<>();
        AtomicReference<BaseLaunchingInfo> info = new AtomicReference<>();
        // The callback's values go into AtomicReferences because runUntil polls them. A failed
        // check throws from inside the callback.
        BaseLaunching.instance.checkUpdate(new BaseLaunchingListener() {
            @Override
            public void onUpdateCheckSucceed(BaseLaunchingResult r, BaseLaunchingInfo i) {
                // info is set before result, so once runUntil sees a result, info is already in
                // place.
                info.set(i);
                result.set(r);
            }

            @Override
            public void onUpdateCheckFailed(BaseLaunchingError error) {
                throw new AssertionError("launching check failed: " + error);
            }
        });

        runUntil("the launching answer", () -> result.get() != null);
        // The installed version is older than the server's latest, and the server's answer is
        // expected to mark the update as recommended rather than forced.
        assertEquals(BaseLaunchingResult.Recommended, result.get());
        assertEquals("1.8.40", info.get().getLatestVersion());
    }

    @Test
    public void theFetchedConfigShowsTheUpdateGateItsOptionalDialog() {
        // Waits for the fetch to finish, so AppUpdater reads the fetched config rather than an
        // empty one.
        BaseLaunching.getRemoteConfig().fetch().blockingAwait();
        AtomicReference<String> outcome = new AtomicReference<>();
        // A plain AppCompatActivity is enough to host the dialog that AppUpdater shows.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        new AppUpdater().checkForUpdate(activity, new AppUpdater.UpdateCallback() {
            @Override
            public void onContinue() {
                outcome.set("continue");
            }

            @Override
            public void onNoUpdate() {
                outcome.set("no update");
            }

            @Override
            public void onOpenStoreFailed(String latestVersion, String updateUrlForChina, boolean forced) {
                outcome.set("store");
            }
        });

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // "Later" postpones the version and lets the app go on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so that work posted by the button click, including the callback,
        // runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no update", outcome.get());
    }

    @Test
    public void thePeriodicFetchStoresTheRemoteConfig() throws Exception {
        BaseLaunching.getRemoteConfig().fetch().blockingAwait();
        // The store RemoteConfig reads when the app starts (BaseLaunching keeps the one it opened
        // for the process, and Robolectric gives each test fresh preference instances).
        Preferences remoteConfigs = BasePreferences.get("remote_configs");
        // Clearing the store means the values asserted at the end can only come from the worker
        // run below, not from the fetch above.
        remoteConfigs.clear();

        // The work fetch() leaves for later; each fetch() cancels the one before.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(application);
        List<WorkInfo> scheduled = new ArrayList<>();
        // Only ENQUEUED entries count, because earlier fetches leave cancelled work under the same
        // tag.
        for (WorkInfo work : workManager.getWorkInfosByTag(FETCH_TAG).get()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                scheduled.add(work);
            }
        }
        assertEquals(1, scheduled.size());
        UUID id = scheduled.get(0).getId();

        // Run as WorkManager runs it, off the main thread: its stored worker class and input.
        ListenableWorker.Result outcome = CompletableFuture.supplyAsync(() -> {
            WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id.toString());
            // The job repeats every 12 hours: 12 × 60 × 60 × 1000 = 43,200,000 ms.
            assertEquals(12L * 60 * 60 * 1000, spec.intervalDuration);
            // The worker is built by class name through the configured factory, as WorkManager
            // does. It is cast to Worker because doWork runs synchronously.
            Worker worker = (Worker) workManager.getConfiguration().getWorkerFactory()
                    .createWorkerWithDefaultFallback(application, spec.workerClassName, parameters(workManager, id, spec.input));
            return worker.doWork();
        }, workManager.getConfiguration().getExecutor()).get();

        assertEquals(ListenableWorker.Result.success(), outcome);
        assertEquals("1.8.40", remoteConfigs.getString("launching.androidClient.latestVersion", ""));
        assertEquals("3", remoteConfigs.getString("launching.custom.androidClient.logLevel", ""));
    }

    /**
     * Builds the parameters for a first run attempt (0), with the fetch tag as the only tag and
     * WorkManager's own executors and factory. The two trailing arguments are null.
     */
    private static WorkerParameters parameters(WorkManagerImpl workManager, UUID id, Data input) {
        return new WorkerParameters(id, input, Collections.singletonList(FETCH_TAG),
                new WorkerParameters.RuntimeExtras(), 0, workManager.getConfiguration().getExecutor(),
                workManager.getWorkTaskExecutor(), workManager.getConfiguration().getWorkerFactory(),
                null, null);
    }
}
