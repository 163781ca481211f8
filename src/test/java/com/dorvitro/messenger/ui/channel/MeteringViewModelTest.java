/*
 * Signs a member into the tenant, tops that member's storage up to the limit the metering service
 * reports, and checks that a channel-screen metering model raises the personal-over warning. It
 * then closes that warning and checks that a second model, built on the same device account
 * manager, raises none. The dismissal made through the first model is therefore what the second
 * model's empty result rests on.
 */
package com.dorvitro.messenger.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.entity.MultiTenantItem;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.Device;
import com.dorvitro.messenger.data.api.MessengerApiClientFactory;
import com.dorvitro.messenger.data.api.MeteringService;
import com.dorvitro.messenger.data.api.response.DMMemberUsageResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Storage warnings of the channel screen, from the metering answers of the stand-in server for a
 * member whose files fill the tenant's 1000-byte personal quota (tenant "tiny").
 */
@RunWith(RobolectricTestRunner.class)
public class MeteringViewModelTest {

    @Test
    public void storageOverTheLimitGivesThePersonalWarningUntilItIsDismissed() throws Exception {
        Device device = Device.start();
        MultiTenantItem dana = device.signIn("tiny", "dana@tiny.example", "dana-pass");
        DMMemberUsageResponse.Result usage = MessengerApiClientFactory
                .create(dana.getDomain(), MeteringService.class, dana.getSession())
                .getDetailUsage().blockingGet().getResult();
        // Bytes left under the quota. With usage 400 of a 1000-byte limit this is 600, and a
        // 600-byte upload brings usage to the limit. Zero or less means the member is already
        // there, so nothing is uploaded.
        long missing = usage.getLimitBytes() - usage.getUsageBytes();
        if (missing > 0) {
            File file = File.createTempFile("notes", ".txt");
            // The int cast holds because missing can be no larger than the limit.
            Files.write(file.toPath(), new byte[(int) missing]);
            DataComponent.getMessageApi(dana).uploadFile("631", null, file, "t-" + System.nanoTime())
                    .timeout(30, TimeUnit.SECONDS).blockingAwait();
        }
        assertTrue(DataComponent.getChannelRepository(dana).checkAccountStorageIsOver().blockingGet());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeteringViewModel personal = new MeteringViewModel(activity, device.accountManager, true);
        personal.loadWarnings();
        // The event is posted asynchronously, so the test waits for a non-null value before
        // reading it.
        Device.runUntil("the warning", () -> personal.getWarningEvent().getValue() != null);
        assertEquals(WarningEvent.REGISTERED, personal.getWarningEvent().getValue());
        assertEquals(MeteringLimit.PERSONAL_OVER, personal.getWarningEvent().getValue().getWarning());

        // Dismissed for good: the next screen's model loads the same answer and shows nothing.
        personal.closeWarning(MeteringLimit.PERSONAL_OVER, false);
        MeteringViewModel next = new MeteringViewModel(activity, device.accountManager, true);
        next.loadWarnings();
        // The always-true waits around the sleep give the second load and its main-looper delivery
        // time to run, so a warning arriving late would still fail the null check.
        Device.runUntil("the limits loaded", () -> true);
        Thread.sleep(2000);
        Device.runUntil("the main looper", () -> true);
        assertEquals(null, next.getWarningEvent().getValue());
    }
}
