/*
 * Wraps a popup menu of login types so the checked item's title is drawn in a highlight colour and
 * all others in black. showForType checks the item matching a LoginType and opens the popup; a
 * click checks the tapped item, recolours all titles, then forwards the click to the listener
 * given through setOnMenuItemClickListener. Colours live as spans on the titles, so each check
 * change must be followed by applyTitleColor for the text to match the state.
 */
package com.dorvitro.login.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.dorvitro.entity.LoginType;
import com.dorvitro.login.R;

public class LoginTypeMenu {

    private final PopupMenu popupMenu;
    private final int selectedColor;
    private final int unselectedColor;

    public LoginTypeMenu(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(R.menu.menu_login_type);
        selectedColor = ContextCompat.getColor(context, R.color.b_3);
        unselectedColor = Color.BLACK;
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        if (popupMenu == null) {
            return;
        }

        // The caller's listener is wrapped so the checked state and colours update before it runs.
        popupMenu.setOnMenuItemClickListener(menuItem -> dispatchMenuItemClick(onMenuItemClickListener, menuItem));
    }

    private boolean dispatchMenuItemClick(PopupMenu.OnMenuItemClickListener onMenuItemClickListener, MenuItem menuItem) {
        updateCheckedState(menuItem);

        if (onMenuItemClickListener != null) {
            return onMenuItemClickListener.onMenuItemClick(menuItem);
        }
        // With no listener the click is still reported as handled.
        return true;
    }

    private void updateCheckedState(MenuItem menuItem) {
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Exactly one item, the one whose id equals the clicked id, ends up checked.
            item.setChecked(menuItem.getItemId() == item.getItemId());
            applyTitleColor(item);
        }
    }

    public void showForType(LoginType loginType) {
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // A type that matches no item leaves every item unchecked and black.
            item.setChecked(matchesItem(loginType, item.getItemId()));
            applyTitleColor(item);
        }
        popupMenu.show();
    }

    private boolean matchesItem(LoginType loginType, int resId) {
        // && binds tighter than ||, so each pair of lines is one rule: CLOUD to login_type_cloud,
        // SERVER to login_type_server and GOV to login_type_gov.
        return loginType == LoginType.CLOUD
                && resId == R.id.login_type_cloud
                || loginType == LoginType.SERVER
                && resId == R.id.login_type_server
                || loginType == LoginType.GOV
                && resId == R.id.login_type_gov;
    }

    public void applyTitleColor(MenuItem menuItem) {
        SpannableString titleString = new SpannableString(menuItem.getTitle());
        int color = menuItem.isChecked() ? selectedColor : unselectedColor;
        // The span runs from 0 to the title length, colouring the whole title; isChecked must
        // already be updated when this is called.
        titleString.setSpan(new ForegroundColorSpan(color), 0, titleString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(titleString);
    }
}
