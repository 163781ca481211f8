/*
 * Holds one command as Gson fills it from the JSON keys id, integrationAppId, name, description
 * and parameterHint. The fields are private and have getters but no setters, so only
 * deserialization gives them values. toString prints every field.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

public class Command {
    @SerializedName("id")
    private String id;

    @SerializedName("integrationAppId")
    private String integrationAppId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("parameterHint")
    private String parameterHint;

    @Override
    public String toString() {
        return "Command(id=" + this.getId() + ", integrationAppId=" + this.getIntegrationAppId() + ", name=" + this.getName() + ", description=" + this.getDescription() + ", parameterHint=" + this.getParameterHint() + ")";
    }


    public String getId() {
        return id;
    }

    public String getIntegrationAppId() {
        return integrationAppId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getParameterHint() {
        return parameterHint;
    }
}
