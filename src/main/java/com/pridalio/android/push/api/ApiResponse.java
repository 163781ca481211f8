/*
 * Turns an HTTP reply from the push server into a result code and message. The constructor reads
 * the "header" object of a successful reply's JSON body. A body that cannot be read becomes code
 * -3, with the exception kept as cause. An unsuccessful HTTP reply becomes code -4, with a
 * formatted error and no cause. Callers test isSuccessful, which looks only at the code, and can
 * render the result as JSON or as a hand-built string.
 */
package com.pridalio.android.push.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.http.HttpResponseSpec;
import com.pridalio.android.push.util.FormatUtil;

public class ApiResponse {
    private boolean succeeded;
    private int resultCode;
    private String resultMessage;
    private Throwable cause;

    public ApiResponse(HttpResponseSpec response) {
        if (response.isSuccessful()) {
            String body = response.getBody();
            try {
                // A body that is not JSON, or that lacks "header" or any of the three keys read
                // below, throws here. The catch then overwrites all three fields.
                JSONObject header = new JSONObject(body).getJSONObject("header");

                this.succeeded = header.getBoolean("isSuccessful");
                this.resultCode = header.getInt("resultCode");
                this.resultMessage = header.getString("resultMessage");

            } catch (JSONException e) {
                // Response body could not be parsed
                this.succeeded = false;
                this.resultCode = -3;
                this.resultMessage = e.getMessage();
                this.cause = e;
            }
        } else {
            // HTTP request itself was not successful
            this.succeeded = false;
            this.resultCode = -4;
            this.resultMessage = FormatUtil.formatError(response);
        }
    }

    /**
     * Success means a result code of zero; the header's own isSuccessful flag is not consulted
     * here. Both local failure paths set negative codes, so they always report false.
     */
    public boolean isSuccessful() {
        return resultCode == 0;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Throwable getCause() {
        return cause;
    }

    public String toJson(int indentSpaces) {
        try {
            JSONObject json = new JSONObject()
                    .put("isSuccessful", succeeded)
                    .put("code", resultCode)
                    .put("message", resultMessage)
                    .put("cause", this.cause);
            // Zero or a negative indent gives the compact single-line form; a positive value
            // indents nested levels by that many spaces.
            if (indentSpaces <= 0) {
                return json.toString();
            } else {
                return json.toString(indentSpaces);
            }
        } catch (JSONException e) {
            // The hand-built string keeps the same four keys when org.json rejects a value.
            return toRawString();
        }
    }

    public String toRawString() {
        StringBuilder json = new StringBuilder();
        json.append("{")
                .append("\"isSuccessful\" : ").append(succeeded)
                .append(",\"code\" : ").append(resultCode)
                .append(",\"message\" : ").append('\"').append(resultMessage).append('\"')
                .append(", \"cause\" : ").append(this.cause)
                .append("}");
        return json.toString();
    }

    @Override
    public String toString() {
        return toJson(2);
    }
}
