/*
 * Editable copy of a command dialog element that adds the user's current input and a validation
 * error message.
 */
package com.dorvitro.messenger.data.view;

import com.dorvitro.messenger.data.CommandDialogElement;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CommandDialogElementModel extends CommandDialogElement {
    private CharSequence input;
    private String error;

    public CommandDialogElementModel(CommandDialogElement other) {
        this.label = other.getLabel();
        this.name = other.getName();
        this.optional = other.isOptional();
        this.hint = other.getHint();
        this.type = other.getType();
        this.value = other.getValue();
        // Input starts as the element's preset value, so the field opens prefilled.
        this.input = other.getValue();
        this.maxLength = other.getMaxLength();
        this.minLength = other.getMinLength();
        this.placeholder = other.getPlaceholder();
        this.subtype = other.getSubtype();
        // Copied into a new list so edits here leave the source element's options untouched, and
        // left unset when the source has none.
        if (other.getOptions() != null) {
            this.options = new ArrayList<>(other.getOptions());
        }
    }

    /**
     * Any non-null message, even an empty one, counts as an error.
     */
    public boolean isError() {
        return error != null;
    }
}
