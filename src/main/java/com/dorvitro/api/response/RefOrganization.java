/*
 * Organization reference with a code and a name; ORGANIZATION_MAP_KEY is the key under which these
 * entries are looked up in a result's references.
 */
package com.dorvitro.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RefOrganization {
    public static final String ORGANIZATION_MAP_KEY = "organizationMap";

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
}
