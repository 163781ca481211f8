/*
 * Wraps the integrationApps JSON array for Gson. getIntegrationApps returns the parsed list as
 * stored, or null when the key is absent.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.data.IntegrationApp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.ToString;

@ToString
public class ResponseIntegrationAppList {

    @SerializedName("integrationApps")
    private List<IntegrationApp> integrationApps;

    public List<IntegrationApp> getIntegrationApps() {
        return integrationApps;
    }
}
