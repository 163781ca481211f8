/*
 * String helpers for logging: an HTTP error summary, indented JSON text, and a parse that yields
 * JSON or plain text.
 */
package com.pridalio.android.push.util;

import com.pridalio.android.http.HttpResponseSpec;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtil {
    public static String formatError(HttpResponseSpec error) {
        String messageBody;
        // A null body prints "(empty)", so a 404 "Not Found" response with no body reads "(404)
        // Not Found", then "(empty)" on a new line.
        if (error.getBody() == null) {
            messageBody = "(empty)";
        } else {
            messageBody = error.getBody();
        }

        return String.format(
                Locale.getDefault(),
                "(%d) %s\n%s",
                error.getCode(),
                error.getMessage(),
                messageBody
        );
    }

    public static String toPrettyJson(JSONObject jasonObject) {
        try {
            // Null input yields the text "null", and an indentation failure falls back to the
            // compact form.
            if (jasonObject == null) {
                return JSONObject.NULL.toString();
            }
            return jasonObject.toString(2);
        } catch (JSONException e) {
            return jasonObject.toString();
        }
    }

    public static Object parseJsonOrString(Object object) {
        if (object == null) {
            return JSONObject.NULL.toString();
        }

        // Text that parses as a JSON object returns a JSONObject; anything else, JSON arrays
        // included, returns its string.
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            return object.toString();
        }
    }
}
