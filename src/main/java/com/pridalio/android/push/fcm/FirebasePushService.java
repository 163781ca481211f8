/*
 * Supplies FCM tokens to the push framework. Construction initializes PushAnalytics and records
 * SDK usage for "push-fcm". requestToken asks FirebaseInstanceId for the instance ID and receives
 * completion on a shared single-thread executor. It then moves to the UI thread and gives the
 * callback exactly one result: a failure with code 101 and a null token, or a success with the
 * token.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pridalio.android.audit.SdkUsageAudit;
import com.pridalio.android.util.ThreadUtils;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.TokenCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebasePushService extends PushService {
    private static final String TAG = FirebasePushService.class.getSimpleName();
    /**
     * One static single-thread executor, shared by all instances, runs the completion listeners
     * one at a time.
     */
    private static final Executor executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    public FirebasePushService(Context context) {
        super(context);
        com.pridalio.android.push.analytics.PushAnalytics.initialize(context);

        SdkUsageAudit.auditUsage(context, "push-fcm");
    }

    @Override
    public void requestToken(final Context context, final TokenCallback callback) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(executor, new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(final Task<InstanceIdResult> task) {
                        // Results are posted through ThreadUtils.runOnUiThread, so callback code
                        // runs there no matter which thread asked.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, the exception message is appended when present, as
                                // in "Fail to get a token caused by <message>". The same text is
                                // logged and returned with code 101 and a null token.
                                if (!task.isSuccessful()) {
                                    Exception exception = task.getException();
                                    String errorMessage = "Fail to get a token";
                                    if (exception != null) {
                                        errorMessage += String.format(" caused by %s", exception.getMessage());
                                    }
                                    PushLog.e(TAG, errorMessage, exception);

                                    callback.onResult(new PushResult(
                                                    101,
                                                    errorMessage,
                                                    task.getException()
                                            ),
                                            null);
                                    return;
                                }

                                // A successful task can still carry a null result; that case is
                                // reported as a failure with code 101 and a null token, not as a
                                // success.
                                InstanceIdResult idResult = task.getResult();
                                PushResult result;
                                String token = null;
                                if (idResult != null) {
                                    result = PushResult.success();
                                    token = idResult.getToken();
                                } else {
                                    result = new PushResult(
                                            101,
                                            "Fail to get a token (InstanceIdResult is null)",
                                            task.getException()
                                    );
                                }

                                callback.onResult(result, token);
                            }
                        });
                    }
                });
    }

    /**
     * The push type "FCM" matches the tag used by FcmMessageConverter and FirebaseMessageReceiver.
     */
    @Override
    public String getPushType() {
        return "FCM";
    }
}
