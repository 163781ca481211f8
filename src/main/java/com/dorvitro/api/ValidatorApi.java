/*
 * Contract for calls against an explicitly named domain: subscription, the member's services,
 * tenant info, the current member and sign-out. Results are the bare response types, with no
 * Payload envelope. Subscription, services and me take a caller-built header map. tenants takes
 * only the domain, and signOut takes the Session itself.
 */
package com.dorvitro.api;

import com.dorvitro.api.response.ResponseMe;
import com.dorvitro.api.response.ResponseMyServices;
import com.dorvitro.api.response.ResponseSubscription;
import com.dorvitro.api.response.ResponseTenants;
import com.dorvitro.entity.Session;

import java.util.List;
import java.util.Map;

import rx.Completable;
import rx.Single;

public interface ValidatorApi {
    Single<ResponseSubscription> subscription(String domain,
                                         Map<String, String> headers);

    Single<List<ResponseMyServices>> getMyServices(String domain,
                                              Map<String, String> headers);

    Single<ResponseTenants> tenants(String domain);

    Single<ResponseMe> me(String domain,
                     Map<String, String> headers);

    Completable signOut(String domain,
                Session session);
}
