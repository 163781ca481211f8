/*
 * Gson-mapped result of a dialog submission, exposing only its list of errors through a Lombok
 * getter.
 */
package com.dorvitro.messenger.data.api.response;

import com.dorvitro.messenger.data.CommandDialogSubmitError;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class ResponseCommandDialogSubmit {
    @SerializedName("errors")
    @Getter
    private List<CommandDialogSubmitError> errors;
}
