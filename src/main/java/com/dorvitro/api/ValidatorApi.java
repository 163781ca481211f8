package com.dorvitro.api;

import com.dorvitro.api.response.ResponseMe;
import com.dorvitro.api.response.ResponseMyServices;
import com.dorvitro.api.response.ResponseSubscription;
import com.dorvitro.api.response.ResponseTenants;
import com.dorvitro.entity.Session;

import java.util.List;
import java.util.Map;

import rx.a_2;
import rx.g;

/**
 * Calls that take the target domain on every request. Headers are passed as an explicit map,
 * except for tenants, which takes only the domain.
 */
public interface ValidatorApi {
    g<ResponseSubscription> subscription(String domain,
                                         Map<String, String> headers);

    g<List<ResponseMyServices>> getMyServices(String domain,
                                              Map<String, String> headers);

    g<ResponseTenants> tenants(String domain);

    g<ResponseMe> me(String domain,
                     Map<String, String> headers);

    /**
     * Takes the Session itself rather than a header map.
     */
    a_2 signOut(String domain,
                Session session);
}
