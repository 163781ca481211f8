/*
 * Gson-mapped project preference with an id, a category and a StreamPushPreference value.
 * SerializedName fixes the JSON keys, so renaming the fields leaves them unchanged.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

public class ProjectPreference {

    @SerializedName("id")
    public String id;

    @SerializedName("category")
    public String category;

    @SerializedName("value")
    public StreamPushPreference value;

    @Override
    public String toString() {
        // The value's text comes from StreamPushPreference's own toString.
        return "ProjectPreference(" +
                "id=" + id +
                ", category=" + category +
                ", value=" + value +
                ")";
    }
}
