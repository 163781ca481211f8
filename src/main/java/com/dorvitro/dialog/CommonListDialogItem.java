/*
 * Holds one list dialog row: name, optional icon, caller tag, selection state, header flag and
 * group id; Lombok @Data generates the accessors.
 */
package com.dorvitro.dialog;

import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class CommonListDialogItem<T> {
    private Drawable drawable;

    private CharSequence name;

    private T tag;

    private boolean selected;

    private boolean isHeader = false;

	public CommonListDialogItem(CharSequence name, T tag, boolean selected) {
		this.name = name;
		this.tag = tag;
		this.selected = selected;
	}

	private int groupId;
}
