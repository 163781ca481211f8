/*
 * Registers a device push token with the push server and reports the outcome once, through a
 * RegisterCallback posted to the UI thread. execute resolves the stored token, user id and tenant.
 * If the user id or agreement is missing, it first queries the server with the stored token to
 * fill them in, and then it asks the push provider for a fresh token. That token, tagged with the
 * tenant id when a tenant exists, is registered with settings and locale. On success the raw
 * provider token is saved for its push type, and the server is queried again so the callback
 * receives the resulting PushToken.
 */
package com.pridalio.android.push.token;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.StringUtils;
import com.pridalio.android.util.ThreadUtils;
import com.pridalio.android.util.TimeZoneUtils;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.PushToken;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.PushCallback;
import com.pridalio.android.push.api.QueryRequest;
import com.pridalio.android.push.api.RegisterRequest;
import com.pridalio.android.push.analytics.AnalyticsReporter;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.preferences.PushPreferences;
import com.pridalio.android.push.QueryTokenCallback;
import com.pridalio.android.push.RegisterCallback;
import com.pridalio.android.push.util.DeviceIdUtil;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.PushSettings;
import com.pridalio.android.push.PushConfiguration;
import com.pridalio.android.push.PushInstance;
import com.pridalio.android.push.PushTenant;

import java.util.HashMap;
import java.util.Map;

public final class TokenRegistration {

    private final Context context;
    private final PushInstance pushInfo;
    private final RegisterCallback callback;

    /**
     * userId, token and agreement change as the steps run; token holds the previously stored
     * token, with any tenant suffix, for comparison with the new one.
     */
    private String userId;
    private String tenantId;
    private String token;
    
    private PushSettings agreement;

    public TokenRegistration(Context context, PushInstance pushInfo, PushSettings agreement, RegisterCallback callback) {
        this.context = context;
        this.pushInfo = pushInfo;
        this.agreement = agreement;
        this.callback = callback;
    }

    public void execute() {
        userId = pushInfo.getUserId();

        token = pushInfo.getToken();
        // With a tenant, the tenant's user id replaces the instance user id, and a non-empty
        // stored token gets the same suffix that registration adds, so "abc" with tenant "t1"
        // becomes "abc#tenant=t1".
        PushTenant pushTenant = pushInfo.getTenant(); // null if no push tenant
        if (pushTenant != null) {
            tenantId = pushTenant.getId();
            userId = pushTenant.getUserId();
            if (!TextUtils.isEmpty(token)) {
                token = token + "#tenant=" + tenantId;
            }
        }

        // The server lookup is only needed when something is missing; otherwise the flow goes
        // straight to the provider.
        if (StringUtils.isEmpty(userId) || agreement == null) {
            fetchUser();
        } else {
            requestProviderToken();
        }
    }

    private void fetchUser() {
        // Continues whatever the lookup returns: results fill only values that are still missing,
        // and a failure such as code 105 for no stored token still goes on to
        // requestProviderToken.
        fetchUserInfo(token, new QueryTokenCallback() {
            @Override
            public void onQuery(PushResult result, PushToken pushToken) {
                if (result.isSuccess() && pushToken != null) {
                    if (StringUtils.isEmpty(userId)) {
                        userId = pushToken.getUserId();
                    }

                    if (agreement == null) {
                        agreement = pushToken.getAgreement();
                    }
                }
                requestProviderToken();
            }
        });
    }

    private void requestProviderToken() {
        pushInfo.getProvider().requestToken(context, new RequestTokenCallback() {
            @Override
            public void onRequestToken(PushResult result, final String providerToken) {
                // Both a failed request and an empty token end the flow here with a failure result
                // and no PushToken; the empty case is reported as code 101.
                if (result.isFailure()) {
                    logError("GET_TOKEN", providerToken, "Failed to get a token with a push provider",
                            result.getMessage());
                    notifyRegister(result, null);
                    return;
                } else if (StringUtils.isEmpty(providerToken)) {
                    logError("GET_TOKEN", providerToken, "Failed to get a token with a push provider",
                            result.getMessage());
                    notifyRegister(new PushResult(101, "Token is null or empty"), null);
                    return;
                }

                final String deviceId =
                        DeviceIdUtil.getOrCreateDeviceId(context);

                // This local shadows the field: it is the new token in registered form, while
                // TokenRegistration.this.token is the old one.
                final String token = tenantId != null
                        ? (providerToken + "#tenant=" + tenantId)
                        : providerToken;

                // Falls back to the device id when neither the instance, the tenant nor the server
                // supplied a user id.
                if (StringUtils.isEmpty(userId)) {
                    userId = deviceId;
                }

                // Agreement precedence: the value passed in, then the server's record, then the
                // instance's agreement, then PushSettings.getDefault().
                if (agreement == null) {
                    final PushSettings pushSettings = pushInfo.getAgreement();
                    agreement =
                            (pushSettings == null ? PushSettings.getDefault() : pushSettings);
                }

                final PushConfiguration pushClient = pushInfo.getConfiguration();
                final String pushType = pushInfo.getProvider().getPushType();

                final RegisterRequest.Builder registerBuilder =
                        RegisterRequest.builder(token)
                                .setSettings(agreement)
                                .setCountry(pushClient.getCountry())
                                .setLanguage(pushClient.getLanguage())
                                .setDeviceId(deviceId)
                                .setPushType(pushType)
                                .setTimezoneId(TimeZoneUtils.getId())
                                .setUid(userId);

                // Only a non-empty old token that differs is sent as the old token: old
                // "abc#tenant=t1" with new "xyz#tenant=t1" logs a refresh and sets it, while equal
                // tokens send none.
                if (!StringUtils.isEmpty(TokenRegistration.this.token) &&
                        !token.equals(TokenRegistration.this.token)) {
                    logEvent("REGISTER", token, TokenRegistration.this.token,
                            "Refresh a token");
                    registerBuilder.setOldToken(TokenRegistration.this.token);
                }

                final PushApiClient client = new PushApiClient(
                        context, pushClient.getServiceZone()
                );
                client.register(pushClient.getAppKey(), registerBuilder.build(),
                        new PushCallback<String>() {
                            @Override
                            public void onSuccess(final String token) {
                                onRegistered(token);
                            }

                            // Saves the provider token without the tenant suffix, then queries
                            // with the token string the server returned; the callback gets success
                            // even when that query fails, and then pushToken is null.
                            void onRegistered(final String token) {
                                PushPreferences.getInstance(context)
                                        .setToken(context, pushType, providerToken);
                                fetchUserInfo(token, new QueryTokenCallback() {
                                    @Override
                                    public void onQuery(PushResult result, PushToken pushToken) {
                                        notifyRegister(PushResult.success(), pushToken);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final ToastPushException e) {
                                // Server registration failures map to code 104 with the exception
                                // kept in the result, and no token is saved.
                                final PushResult result = new PushResult(
                                        104, e.getMessage(), e
                                );
                                notifyRegister(result, null);
                            }
                        });
            }
        });
    }

    /**
     * Looks up the server record for a token; an empty token answers code 105 at once on the
     * calling thread with no network request, and server failures answer 104.
     */
    private void fetchUserInfo(final String token, final QueryTokenCallback listener) {
        if (TextUtils.isEmpty(token)) {
            listener.onQuery(
                    new PushResult(
                            105,
                            "Token has never been registered."
                    ),
                    null
            );
            return;
        }

        final String pushType = pushInfo.getPushType();
        final PushConfiguration pushClient = pushInfo.getConfiguration();
        final QueryRequest queryRequest = new QueryRequest(token, pushType);
        final PushApiClient client =
                new PushApiClient(context, pushClient.getServiceZone());
        client.query(pushClient.getAppKey(), queryRequest, new PushCallback<PushToken>() {
            @Override
            public void onSuccess(final PushToken pushToken) {
                onQueried(pushToken);
            }

            public void onQueried(final PushToken pushToken) {
                final PushResult result = PushResult.success();
                listener.onQuery(result, pushToken);
            }

            @Override
            public void onFailure(final ToastPushException e) {
                final PushResult result = new PushResult(104, e.getMessage(), e);
                listener.onQuery(result, null);
            }
        });
    }

    /**
     * Hands the callback to ThreadUtils.runOnUiThread, whichever thread reached this point.
     */
    private void notifyRegister(final PushResult result, final PushToken pushToken) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, pushToken);
            }
        });
    }

    /**
     * Analytics records take the user id as it stands at the moment of the call, so the refresh
     * event carries the resolved user id.
     */
    private void logEvent(String event, String currentToken, String oldToken, String msg) {
        AnalyticsReporter.sendEvent(
                context, event, pushInfo.getPushType(), userId, currentToken, oldToken, msg
        );
    }

    /**
     * The provider's error message goes in the extras under "detailMessage"; the current token
     * passed by the callers here is the provider token, which may be empty.
     */
    private void logError(String event, String currentToken, String msg, String errorMsg) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("detailMessage", errorMsg);
        AnalyticsReporter.sendLog(
                context, LogLevel.ERROR, 
                event, pushInfo.getPushType(), 
                userId, currentToken, 
                msg, null, extras
        );
    }
}
