/*
 * Callbacks for the drawer's switch-account and manage-account actions.
 */
package com.dorvitro.common.ui.view.navigation.drawer;

public interface DrawerListener {
    void onSwitchAccount();
    void onManageAccount();
}
