/*
 * A compound app-bar control that shows either an icon, optionally with a numeric badge, or a text
 * label, and opens a PopupMenu when the whole view is clicked. The menu is built either from a
 * menu resource, where items are tracked by item id, or from a list of plain titles, where items
 * are tracked by title text. Selecting an item can move the check mark, and checked items get a
 * highlight-coloured title. A menu must be set with one of the setPopupMenu overloads before the
 * view is clicked or getMenu returns anything but null.
 */
package com.dorvitro.common.ui.view.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.dorvitro.common.ui.R;
import com.dorvitro.common.utils.PopupMenuRx;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class AppBarMenu extends FrameLayout {
    private static final String TAG = "AppBarMenu";

    private ImageView icon;
    /**
     * The popup is anchored to this child rather than to the whole view, so its position follows
     * where the layout places the anchor.
     */
    private View anchorView;
    private TextView badgeView;
    private TextView titleView;
    private PopupMenu popupMenu;
    /**
     * Stays -1 until setIcon is called; an icon that came only from the XML attribute is not
     * reflected in getIcon.
     */
    private int iconResId = -1;

    public AppBarMenu(Context context) {
        super(context);
        // No attributes here, so initViews skips the styled icon and only applies the inflated
        // layout and ripple background.
        initViews(context, null);
    }

    public AppBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is handed to initViews, which recycles it; it must not be used after that
        // call.
        initViews(context, context.obtainStyledAttributes(attrs,
                R.styleable.AppBarMenu));
    }

    public AppBarMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, context.obtainStyledAttributes(attrs,
                R.styleable.AppBarMenu));
    }

    private void initViews(Context context, TypedArray attrs) {
        // Inflates directly into this FrameLayout, so the lookups below find the icon, anchor,
        // badge and text children by id.
        LayoutInflater.from(context).inflate(R.layout.common_app_bar_menu, this, true);
        icon = findViewById(R.id.icon);
        anchorView = findViewById(R.id.anchor);
        badgeView = findViewById(R.id.badge);
        titleView = findViewById(R.id.text);
        if (attrs != null) {
            Drawable iconDrawable = null;
            // The finally block recycles the array even if reading the drawable throws, and the
            // drawable is applied only after recycling.
            try {
                iconDrawable = attrs.getDrawable(R.styleable.AppBarMenu_icon);
            } finally {
                attrs.recycle();
            }
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
            }
        }
        // Reads the theme's borderless selectable background so the icon gets a click ripple; if
        // the theme lacks it, getResourceId returns 0 and the icon gets no background.
        TypedArray ta = context.obtainStyledAttributes(
                new int[] { R.attr.selectableItemBackgroundBorderless });
        int selectableItemBackground = ta.getResourceId(0, 0);
        icon.setBackgroundResource(selectableItemBackground);
        ta.recycle();
    }

    /**
     * Pushes this view's pressed and other drawable states onto the icon, so a state-list icon
     * reacts when the whole control, not just the icon, is touched; skipped while the icon is
     * hidden in text mode.
     */
    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (icon.getVisibility() == View.VISIBLE) {
            int[] drawableState = getDrawableState();
            icon.setImageState(drawableState, false);
        }
    }

    /**
     * text is a string resource id, textSize uses TextView's default unit (sp), and colorResId is
     * resolved through getColor; switches the control into text mode by hiding the icon.
     */
    public void setText(int text, float textSize, int colorResId) {
        titleView.setText(text);
        titleView.setTextSize(textSize);
        titleView.setTextColor(getColor(colorResId));

        titleView.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
    }

    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
        icon.setImageResource(iconResId);
        titleView.setVisibility(View.GONE);
    }

    public int getIcon() {
        return iconResId;
    }

    /**
     * The badge shows the count in decimal, for example 3 becomes "3".
     */
    public void setIconWithBadge(int iconResId, int badge) {
        setIcon(iconResId);
        badgeView.setText(String.valueOf(badge));
        badgeView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call builds a fresh PopupMenu and subscription and replaces the click listener, so the
     * last call wins. A checkedId of 0 or less turns off check tracking.
     */
    public void setPopupMenu(int menuResId, int checkedId,
            PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        popupMenu = new PopupMenu(getContext(), anchorView, Gravity.TOP | Gravity.RIGHT);
        popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());

        // Item clicks arrive through the PopupMenuRx stream; stream errors are routed to onError
        // instead of being thrown.
        PopupMenuRx.menuItemClicks(popupMenu).subscribe(
                menuItem -> onMenuItemSelectedById(checkedId, menuItemClickListener, menuItem),
                this::onError);

        setOnClickListener(this::showMenuById);
        // Marks the initial item; an id that matches no item leaves every item unchecked.
        checkItemById(checkedId);
    }

    private void onMenuItemSelectedById(int checkedId,
            PopupMenu.OnMenuItemClickListener menuItemClickListener, MenuItem menuItem) {
        // With tracking on, the selected item takes the check mark before the caller's listener
        // runs, so the listener sees the updated check state. Its boolean result is ignored.
        if (checkedId > 0) {
            checkItemById(menuItem.getItemId());
        }

        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(menuItem);
        }
    }

    private void showMenuById(View v) {
        popupMenu.show();
    }

    /**
     * Items are added with default ids, so they can only be matched by title; a null checkedTitle
     * turns off check tracking.
     */
    public void setPopupMenu(List<String> titles, String checkedTitle,
            PopupMenu.OnMenuItemClickListener menuItemClickListener) {
        popupMenu = new PopupMenu(getContext(), anchorView, Gravity.TOP | Gravity.RIGHT);

        // Duplicate titles create separate items, and checking by title then checks all of them.
        for (String title : titles) {
            popupMenu.getMenu().add(title);
        }

        PopupMenuRx.menuItemClicks(popupMenu).subscribe(
                menuItem -> onMenuItemSelectedByTitle(checkedTitle, menuItemClickListener, menuItem),
                this::onError);

        setOnClickListener(this::showMenuByTitle);
        checkItemByTitle(checkedTitle);
    }

    private void onMenuItemSelectedByTitle(String checkedTitle,
            PopupMenu.OnMenuItemClickListener menuItemClickListener, MenuItem menuItem) {
        // Reads the plain text of the title, so the highlight span set earlier does not affect the
        // comparison.
        if (checkedTitle != null) {
            checkItemByTitle(menuItem.getTitle().toString());
        }

        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(menuItem);
        }
    }

    private void showMenuByTitle(View v) {
        popupMenu.show();
    }

    /**
     * Any exception while walking the menu, such as an item with no title, is logged rather than
     * thrown, leaving check states possibly half-updated.
     */
    private void checkItemById(int id) {
        try {
            setCheckedById(id);
            highlightCheckedTitles();
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    private void checkItemByTitle(String name) {
        try {
            setCheckedByTitle(name);
            highlightCheckedTitles();
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    private void setCheckedById(int id) {
        int length = popupMenu.getMenu().size();
        for (int i = 0; i < length; i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            // Exactly the items whose id equals the target become checked; all others are
            // unchecked.
            item.setChecked(item.getItemId() == id);
        }
    }

    private void setCheckedByTitle(String name) {
        int length = popupMenu.getMenu().size();
        for (int i = 0; i < length; i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            // Titles are compared as plain strings, for example a highlighted "Date" still matches
            // "Date".
            item.setChecked(item.getTitle().toString().equals(name));
        }
    }

    /**
     * Rebuilds every title: checked items get a span in the highlight colour over the full text,
     * and unchecked items revert to a plain String, dropping any earlier span. Selecting B after A
     * thus turns A plain and B highlighted.
     */
    private void highlightCheckedTitles() {
        int length = popupMenu.getMenu().size();
        for (int i = 0; i < length; i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            String title = item.getTitle().toString();
            if (item.isChecked()) {
                SpannableString spanString = new SpannableString(title);
                spanString.setSpan(
                        new ForegroundColorSpan(getColor(R.color.textColor_highlight)),
                        0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(spanString);
            } else {
                item.setTitle(title);
            }
        }
    }

    private int getColor(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    /**
     * Returns null until a popup menu has been set.
     */
    public Menu getMenu() {
        if (popupMenu == null) {
            return null;
        }
        return popupMenu.getMenu();
    }

    /**
     * Logs stream errors as warnings; null throwables are ignored.
     */
    private void onError(Throwable throwable) {
        if (throwable != null) {
            BaseLog.w(TAG, throwable);
        }
    }
}
