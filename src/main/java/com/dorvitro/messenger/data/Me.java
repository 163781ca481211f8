/*
 * Gson-mapped details of the signed-in member, including tenant, last online time, last channel
 * and access token.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Data
@ToString
public class Me {
    private String id;
    /**
     * On read either tenantId or orgId fills this field; Gson writes it as tenantId.
     */
    @SerializedName(value = "tenantId", alternate = {"orgId"})
    private String tenantId;
    private long lastOnlineAt;
    private String lastChannelId;
    private boolean enabledNewFeature;
    private String accessToken;
}
