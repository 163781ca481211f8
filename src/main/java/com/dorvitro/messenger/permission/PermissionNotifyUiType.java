/*
 * Chooses whether denied permissions show the built-in dialog or reach the listener.
 */
package com.dorvitro.messenger.permission;

public enum PermissionNotifyUiType {
    DEFAULT,
    CUSTOM,
    ;
}
