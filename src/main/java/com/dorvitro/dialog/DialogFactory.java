/*
 * Static helpers that create configured dialogs without showing them. The confirm variants funnel
 * into createConfirmDialogWithButton, each one supplying defaults such as no title, the platform
 * OK string, or texts loaded from resource ids. None of the helpers calls show(), so the caller
 * shows the returned dialog.
 */
package com.dorvitro.dialog;

import android.content.Context;

import java.util.List;

public class DialogFactory {

    public static CommonDialog createConfirmDialog(Context context, String message, CommonDialog.ConfirmListener confirmListener) {
        return createConfirmDialogWithTitle(context, null, message, confirmListener);
    }

    public static CommonDialog createConfirmDialogWithTitle(Context context, CharSequence title, CharSequence message, CommonDialog.ConfirmListener confirmListener) {
        // Supplies the platform OK string as the button text.
        return createConfirmDialogWithButton(context, title, message, android.R.string.ok, confirmListener);
    }

    public static CommonDialog createConfirmDialogWithButton(Context context, CharSequence title, CharSequence message, int okTextResId, CommonDialog.ConfirmListener confirmListener) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setOkTextResId(okTextResId);
        dialog.setConfirmListener(confirmListener);

        return dialog;
    }

    public static CommonDialog createConfirmDialogFromResIds(Context context, int titleResId, int messageResId, CommonDialog.ConfirmListener confirmListener) {
        // Resolves both ids to strings right away through the given context; an unknown id throws
        // Resources.NotFoundException.
        return createConfirmDialogWithTitle(context, context.getString(titleResId), context.getString(messageResId), confirmListener);
    }

    /**
     * No listeners are set, so both buttons only dismiss; callers attach CommonDialog listeners to
     * the returned dialog to react to them.
     */
    public static CommonDialog createTwoButtonDialog(Context context, CharSequence title, CharSequence message, int okTextResId, int cancelTextResId) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOkTextResId(okTextResId);
        dialog.setCancelTextResId(cancelTextResId);
        return dialog;
    }

    public static CommonInputDialog createInputDialog(Context context, CharSequence title, CharSequence hint, int confirmTextResId, CommonInputDialog.ConfirmListener confirmListener) {
        CommonInputDialog dialog = new CommonInputDialog(context);
        dialog.setTitle(title);
        dialog.setHint(hint);
        dialog.setConfirmTextResId(confirmTextResId);
        dialog.setConfirmListener(confirmListener);
        dialog.setCancelTextResId(android.R.string.cancel);
        dialog.setCancelListener(null);

        return dialog;
    }

    /**
     * Raw types leave the item tag type unchecked; the list dialog is returned without a confirm
     * listener, and callers add one to receive the chosen tag.
     */
    public static CommonListDialog createListDialog(Context context, List items,
                                                    int confirmTextResId,
                                                    int cancelTextResId) {
        CommonListDialog dialog = new CommonListDialog(context);
        dialog.addItems(items);
        dialog.setOkTextResId(confirmTextResId);
        dialog.setCancelTextResId(cancelTextResId);
        return dialog;
    }

}
