/*
 * Base for response content exposing a references map from a key to a map of id to raw object.
 * getParsedReferences converts one key's entries into instances of a requested class by
 * serializing each raw value back to JSON with Gson and parsing it as that class. A null
 * references map or a missing key yields a new empty map, entries that parse to null are left out,
 * and the list overload keeps only ids present in the given list.
 */
package com.dorvitro.api;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class Content {
    private static final Gson gson = new Gson();

    public abstract Map<String, Map> getReferences();

    public <T> Map<String, T> getParsedReferences(String key, Class<T> classType) {
        // Uses the one shared static Gson instance; the next overload accepts a Gson with custom
        // settings.
        return getParsedReferences(gson, key, classType);
    }

    public <T> Map<String, T> getParsedReferences(Gson gson, String key, Class<T> classType) {
        if (getReferences() == null) {
            return new HashMap<>();
        }
        if (!getReferences().containsKey(key)) {
            return new HashMap<>();
        }
        Map<String, Object> map = getReferences().get(key);
        Map<String, T> output = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The round trip turns a generic value such as the map {"name":"A"} into a typed
            // object whose name field is "A".
            String jsonElement = gson.toJson(entry.getValue());
            T parsedEntity = gson.fromJson(jsonElement, classType);
            if (parsedEntity != null) {
                output.put(entry.getKey(), parsedEntity);
            }
        }
        return output;
    }

    public <T> Map<String, T> getParsedReferences(String key, Class<T> classType, List<String> list) {
        if (getReferences() == null) {
            return new HashMap<>();
        }
        if (!getReferences().containsKey(key)) {
            return new HashMap<>();
        }
        Map<String, Object> map = getReferences().get(key);
        Map<String, T> output = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Entries whose ids are not in the list are skipped; listed ids absent from the
            // references are simply missing from the output. Each check scans the list, so cost
            // grows with entries times list size.
            if (!list.contains(entry.getKey())) {
                continue;
            }
            String jsonElement = gson.toJson(entry.getValue());
            T parsedEntity = gson.fromJson(jsonElement, classType);
            if (parsedEntity != null) {
                output.put(entry.getKey(), parsedEntity);
            }
        }
        return output;
    }
}
