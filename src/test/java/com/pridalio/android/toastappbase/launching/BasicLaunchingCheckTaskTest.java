package com.pridalio.android.toastappbase.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.preference.BasePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicLaunchingCheckTaskTest {
    private static final String HEADER_OK = "\"header\":{\"resultCode\":0,\"resultMessage\":\"SUCCESS\",\"isSuccessful\":true}";

    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() {
        BaseCrypto.init(RuntimeEnvironment.getApplication());
    }

    private void answer(int status, String body) {
        BasicLaunchingCheckTask task = new BasicLaunchingCheckTask(listener,
                BasePreferences.get("com.pridalio.android.toastappbase.launching.BaseLaunching"),
                "1.8.38", new HttpsRequest("https://launching.invalid/"));
        HttpResponse response = new HttpResponse();
        response.setStatusCode(status);
        response.setContent(body);
        task.onResponse(response);
    }

    private static String client(String fields) {
        return "{" + HEADER_OK + ",\"launching\":{\"androidClient\":{" + fields + "}}}";
    }

    @Test
    public void aForcedUpdateOfTheInstalledVersionIsRequired() {
        answer(200, client("\"latestVersion\":\"1.9.0\",\"minimumVersion\":\"1.0.0\","
                + "\"forcedUpdateVersions\":\"1.8.37;1.8.38\",\"isRequiredUpdate\":false,\"popupDelay\":24"));

        assertEquals(BaseLaunchingResult.Required, listener.result);
        assertEquals("1.9.0", listener.info.getLatestVersion());
        assertNull(listener.error);
    }

    @Test
    public void aVersionAtTheLatestIsNeverRequiredEvenBelowTheMinimum() {
        answer(200, client("\"latestVersion\":\"1.8.0\",\"minimumVersion\":\"2.0.0\","
                + "\"isRequiredUpdate\":true,\"popupDelay\":24"));

        assertEquals(BaseLaunchingResult.None, listener.result);
    }

    @Test
    public void anUnsuccessfulHeaderIsAParsingError() {
        answer(200, "{\"header\":{\"resultCode\":-1,\"resultMessage\":\"fail\",\"isSuccessful\":false},"
                + "\"launching\":{\"androidClient\":{\"latestVersion\":\"1.9.0\",\"minimumVersion\":\"1.0.0\"}}}");

        assertNull(listener.result);
        assertEquals(BaseLaunchingError.ParsingError, listener.error);
    }

    @Test
    public void aNotFoundStatusIsReportedAsNotFound() {
        answer(404, null);

        assertNull(listener.result);
        assertEquals(BaseLaunchingError.NotFound, listener.error);
    }

    private static final class RecordingListener implements BaseLaunchingListener {
        BaseLaunchingResult result;
        BaseLaunchingInfo info;
        BaseLaunchingError error;

        @Override
        public void onUpdateCheckSucceed(BaseLaunchingResult result, BaseLaunchingInfo info) {
            this.result = result;
            this.info = info;
        }

        @Override
        public void onUpdateCheckFailed(BaseLaunchingError error) {
            this.error = error;
        }
    }
}
