/*
 * Gson-mapped integration app with its member, icon attachment, display order and commands,
 * exposed only through Lombok getters.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class IntegrationApp {
    @SerializedName("id")
    private String id;
    @SerializedName("memberId")
    private String memberId;
    @SerializedName("iconAttachId")
    private String iconAttachId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * Boxed Integer, so it stays null when the JSON has no order.
     */
    @SerializedName("order")
    private Integer order;
    @SerializedName("commands")
    private List<Command> commands;
}
