/*
 * Gson-mapped list of command options, read through a Lombok-generated getOptions, with no setter.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.entity.CommandOption;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

public class ResponseCommandOptionList {
    @SerializedName("options")
    @Getter
    private List<CommandOption> options;
}
