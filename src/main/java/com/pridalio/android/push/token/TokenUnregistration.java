/*
 * Removes the stored push token from the push server and reports the outcome once, through an
 * UnregisterCallback posted with ThreadUtils.runOnUiThread. The token is tagged with the tenant id
 * when a tenant exists, in the same form registration uses, and sent with the push type in an
 * UnregisterRequest.
 */
package com.pridalio.android.push.token;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.util.ThreadUtils;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.PushCallback;
import com.pridalio.android.push.api.UnregisterRequest;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushConfiguration;
import com.pridalio.android.push.PushInstance;
import com.pridalio.android.push.PushTenant;
import com.pridalio.android.push.UnregisterCallback;

public final class TokenUnregistration {

    private final Context context;
    private final PushInstance pushInfo;
    private final UnregisterCallback listener;

    public TokenUnregistration(Context context, PushInstance pushInfo, UnregisterCallback listener) {
        this.context = context;
        this.pushInfo = pushInfo;
        this.listener = listener;
    }

    public void execute() {
        final PushConfiguration pushClient = pushInfo.getConfiguration();

        String token = pushInfo.getToken();
        // With no stored token there is nothing to remove, so the caller gets code 0 and a null
        // message without any network request.
        if (TextUtils.isEmpty(token)) {
            notifyUnregister(new PushResult(0, "Already a token has been unregistered."),
                    null);
            return;
        }

        PushTenant pushTenant = pushInfo.getTenant();
        if (pushTenant != null) {
            // For example, stored "abc" with tenant "t1" is sent as "abc#tenant=t1".
            token = token + "#tenant=" + pushTenant.getId();
        }

        final UnregisterRequest unregisterRequest = new UnregisterRequest(
                pushInfo.getPushType(), token
        );
        final PushApiClient client = new PushApiClient(context, pushClient.getServiceZone());
        client.unregister(
                pushClient.getAppKey(),
                unregisterRequest,
                new PushCallback<String>() {
                    @Override
                    public void onSuccess(final String token) {
                        onUnregistered(token);
                    }

                    // On success the string the server returned is passed to the callback as its
                    // message.
                    void onUnregistered(final String token) {
                        notifyUnregister(PushResult.success(), token);
                    }

                    @Override
                    public void onFailure(final ToastPushException e) {
                        // Server failures map to code 104 with the exception kept in the result
                        // and a null message.
                        final PushResult result = new PushResult(104, e.getMessage(), e);
                        notifyUnregister(result, null);
                    }
                });
    }

    /**
     * message is null on every path except server success.
     */
    private void notifyUnregister(final PushResult result, final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUnregister(result, message);
            }
        });
    }
}
