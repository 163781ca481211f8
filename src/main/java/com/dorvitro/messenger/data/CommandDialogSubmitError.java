/*
 * Gson model pairing a field name with its error text. Both values are read through getters, and
 * toString prints them.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

public class CommandDialogSubmitError {

    @SerializedName("name")
    private String name;

    @SerializedName("error")
    private String error;

    @Override
    public String toString() {
        return "CommandDialogSubmitError(name=" + this.getName() + ", error=" + this.getError() + ")";
    }


    public String getName() {
        return name;
    }

    public String getError() {
        return error;
    }
}
