/*
 * Base for response wrappers that carry a references map keyed by service name, where each value
 * maps ids to raw objects. Subclasses only supply getReferences. The helpers turn one service's
 * raw entries into typed objects by writing each value back to JSON and parsing it again as the
 * requested class.
 */
package com.dorvitro.common.data.model.response;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JsonContent {
    private static final Gson gson = new Gson();
    /**
     * Uses the shared static Gson instance.
     */
    public <T> Map<String, T> getParsedReferences(String serviceName, Class<T> serviceClass) {
        return getParsedReferences(gson, serviceName, serviceClass);
    }
    /**
     * Returns null when there are no references or the service key is absent. Otherwise it returns
     * a map, possibly empty, without the entries that parse to null.
     */
    public <T> Map<String, T> getParsedReferences(Gson gson, String serviceName, Class<T> serviceClass) {
        if(getReferences() == null) {
            return null;
        }
        if(!getReferences().containsKey(serviceName)) {
            return null;
        }
        // The raw Map value is taken as Map<String, Object> without a type check.
        Map<String, Object> services = getReferences().get(serviceName);
        HashMap<String, T> parsedReferences = new HashMap<>();
        for (Map.Entry<String, Object> entry : services.entrySet()) {
            T parsedService = gson.fromJson(gson.toJson(entry.getValue()), serviceClass);
            if(parsedService != null) {
                parsedReferences.put(entry.getKey(), parsedService);
            }
        }

        return parsedReferences;
    }
    public abstract Map<String, Map> getReferences();

    /**
     * Like the unfiltered form, but it keeps only keys in whiteList and always uses the static
     * Gson. The whiteList must not be null when the service has entries.
     */
    public <T> Map<String, T> getParsedReferences(String serviceName, Class<T> serviceClass, List<String> whiteList) {
        if(getReferences() == null) {
            return null;
        }
        if(!getReferences().containsKey(serviceName)) {
            return null;
        }
        Map<String, Object> services = getReferences().get(serviceName);
        HashMap<String, T> parsedReferences = new HashMap<>();
        for (Map.Entry<String, Object> entry : services.entrySet()) {
            if(!whiteList.contains(entry.getKey())) {
                continue;
            }
            T parsedService = gson.fromJson(gson.toJson(entry.getValue()), serviceClass);
            if(parsedService != null) {
                parsedReferences.put(entry.getKey(), parsedService);
            }
        }

        return parsedReferences;
    }
}
