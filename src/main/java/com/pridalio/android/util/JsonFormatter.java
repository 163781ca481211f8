package com.pridalio.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indented JSON text for logs.
 */
public class JsonFormatter {
    private final JSONObject json;

    public JsonFormatter(JSONObject json) {
        this.json = json;
    }

    /**
     * Indents by two spaces; if that fails the compact form is returned.
     */
    public String format() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
