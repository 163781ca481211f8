package com.dorvitro.messenger.util.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view. Also used by the login screen's domain input.
 */
public class KeyboardUtil {

    private KeyboardUtil() {
    }

    /**
     * Gives the view focus and asks for the soft keyboard. Nothing happens for a null context or
     * view.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of the window the view is attached to. Any view of that window
     * works; the view keeps its focus.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void show(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void hide(Context context, View view) {
        hideKeyboard(context, view);
    }

    /**
     * A touch that reaches rootView itself, i.e. one no child (such as an input field) consumed,
     * hides the keyboard and then runs onTouchOutside. The touch is not consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void hideKeyboardOnTouch(View rootView, Runnable onTouchOutside) {
        if (rootView == null) {
            return;
        }
        rootView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                hideKeyboard(view.getContext(), view);
                if (onTouchOutside != null) {
                    onTouchOutside.run();
                }
            }
            return false;
        });
    }

    /**
     * True while a hardware (qwerty) keyboard is connected and not hidden.
     */
    public static boolean isHardwareKeyboardAttached(Context context) {
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.keyboard != Configuration.KEYBOARD_NOKEYS
                && configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
