/*
 * Gives the string resource id that SelectionDialog shows as an item's label.
 */
package com.dorvitro.messenger.ui.choice;

public interface DisplayNameProvider {
    int getDisplayNameResId();
}
