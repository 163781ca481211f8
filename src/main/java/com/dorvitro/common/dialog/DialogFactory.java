/*
 * Convenience overloads that fill a CommonDialog for a confirm prompt. Each narrower overload
 * delegates to a wider one, ending in the one that sets the message, title, OK label and listener.
 * The dialog is returned without show() being called, so showing it is left to the caller.
 */
package com.dorvitro.common.dialog;

import android.content.Context;

public class DialogFactory {

    public static CommonDialog showConfirm(Context context, String message, CommonDialog.ConfirmListener listener) {
        // Passes a null title, which leaves the title view in its layout state.
        return showConfirm(context, null, message, listener);
    }

    public static CommonDialog showConfirm(Context context, CharSequence title, CharSequence message, CommonDialog.ConfirmListener listener) {
        // Uses the platform's android.R.string.ok resource as the default OK label.
        return showConfirm(context, title, message, android.R.string.ok, listener);
    }

    public static CommonDialog showConfirm(Context context, CharSequence title, CharSequence message, int okTextResId, CommonDialog.ConfirmListener listener) {
        CommonDialog d = new CommonDialog(context);
        d.setMessage(message);
        d.setTitle(title);
        d.setOkText(okTextResId);
        d.setConfirmListener(listener);

        return d;
    }
}
