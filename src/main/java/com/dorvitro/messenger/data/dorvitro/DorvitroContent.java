/*
 * Base for Gson-parsed content whose references map holds raw nested maps, converted to typed
 * objects on demand.
 */
package com.dorvitro.messenger.data.dorvitro;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public abstract class DorvitroContent {
    protected Map<String, Map> references;

    /**
     * Returns null when references or the key is missing, and an empty map when the key maps to
     * null. Otherwise each value is re-serialized to JSON and parsed as type, and entries that
     * parse to null are dropped.
     */
    public <T> Map<String, T> getParsedReferences(String key, Class<T> type) {
        if (getReferences() == null) {
            return null;
        }

        if (!getReferences().containsKey(key)) {
            return null;
        }

        Gson gson = new Gson();

        Map map = getReferences().get(key);
        if (map == null) {
            return Collections.emptyMap();
        }

        Map result = new HashMap<>();
        Set<Map.Entry> entrySet = map.entrySet();
        for (Map.Entry entry : entrySet) {
            T element = gson.fromJson(gson.toJson(entry.getValue()), type);
            if (element != null) {
                result.put(entry.getKey(), element);
            }
        }
        return result;
    }
}
