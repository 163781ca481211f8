package com.pridalio.android.push.fcm;

import static com.pridalio.android.testing.OnDevice.runUntil;
import static com.pridalio.android.testing.OnDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridalio.android.push.PushConfiguration;
import com.pridalio.android.push.PushUser;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * A push that carries delivery receipt data, delivered the way Firebase delivers it, once the
 * app's push client exists (as PushRegistrar makes it).
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageReceiverTest {
    private static final String API_KEY = "YOUR_API_KEY";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        BaseCrypto.init(application);
        if (PushUser.get(API_KEY) == null) {
            PushUser.create("FCM", new PushConfiguration.Builder(application, API_KEY).build());
        }
    }

    private static JsonObject heldReceipt(String receiptId) {
        for (JsonElement r : StandInServer.held("deliveryReceipts")) {
            if (receiptId.equals(text(r.getAsJsonObject(), "receiptId"))) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aReceivedPushsReceiptIsUploadedToTheCollector() throws InterruptedException {
        String receiptId = UUID.randomUUID().toString();
        RemoteMessage message = new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("title", "General")
                .addData("body", "hello")
                .addData("messageDeliveryReceiptData", "{\"receiptId\":\"" + receiptId + "\",\"messageId\":\"m-1\"}")
                .build();

        Robolectric.setupService(FirebaseMessageReceiver.class).onMessageReceived(message);

        AtomicReference<JsonObject> held = new AtomicReference<>();
        runUntil("the receipt", () -> {
            held.set(heldReceipt(receiptId));
            return held.get() != null;
        });
        JsonObject receipt = held.get();
        assertEquals(API_KEY, text(receipt, "appKey"));
        assertEquals("RECEIVED", text(receipt, "event"));
        assertEquals("FCM", text(receipt, "pushType"));
        assertEquals("m-1", text(receipt, "messageId"));
        assertNotNull(text(receipt, "eventDateTime"));
        assertFalse(text(receipt, "eventDateTime").isEmpty());
    }
}
