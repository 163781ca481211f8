/*
 * Project entry parsed from a post's projectMap reference, exposing only its id and code; Gson
 * skips the other JSON fields.
 */
package com.dorvitro.messenger.data.dorvitro;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

/**
 * {"id":"2510575457613410746","code":"test","type":"PERSONAL","subject":"zzzzz" ... }
 */
@ToString
public class Project {
    @SerializedName("id")
    String id;

    @SerializedName("code")
    String code;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
