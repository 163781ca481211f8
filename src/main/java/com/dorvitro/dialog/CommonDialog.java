/*
 * Dialog with an optional title, an optional message, an OK button and an optional cancel button.
 * The setters only store values, and onCreate reads them once, so settings made after onCreate has
 * run do not reach the views. Text is set plainly in the default legacy mode or parsed as HTML
 * with single-line block separators otherwise. Each button dismisses the dialog before calling its
 * listener.
 */
package com.dorvitro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Common dialog with an optional title, a message and up to two buttons.<br>
 */
public class CommonDialog extends Dialog {

    private CharSequence title;
    private CharSequence message;
    /**
     * -1 means no resource was set: OK keeps the layout's text, and the cancel button is hidden.
     */
    private int okTextResId = -1;
    private int cancelTextResId = -1;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * FROM_HTML_MODE_LEGACY selects plain text; any other value turns on HTML parsing for the
     * title and message.
     */
    private int textFormat = Html.FROM_HTML_MODE_LEGACY;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; the layout supplies its own
        // title view instead of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_common_dialog);

        // Views must be found before the apply steps run, and button weights are compared only
        // after both button texts are set.
        findViews();
        initTitle();
        applyMessage();
        applyOkButton();
        applyCancelButton();
        adjustButtonWeights();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title; initTitle shows it in the custom title view when onCreate runs.
        this.title = title;
    }

    public CommonDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public CommonDialog setOkTextResId(int okTextResId) {
        this.okTextResId = okTextResId;
        return this;
    }

    public CommonDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public CommonDialog setCancelTextResId(int cancelTextResId) {
        this.cancelTextResId = cancelTextResId;
        return this;
    }

    public CommonDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public CommonDialog setTextFormat(int textFormat) {
        this.textFormat = textFormat;
        return this;
    }

    @FunctionalInterface
    public interface ConfirmListener {
        void onConfirm();
    }

    @FunctionalInterface
    public interface CancelListener {
        void onCancel();
    }

    private void findViews() {
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
    }

    private void initTitle() {
        if (title == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);

        if (textFormat == Html.FROM_HTML_MODE_LEGACY) {
            // toString() turns the title into a plain string, so any styling spans in the
            // CharSequence are dropped.
            titleView.setText(title.toString());
        } else {
            // Separates each listed kind of block element with a single newline rather than a
            // blank line.
            int htmlOptions = Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE;
            // The two-argument fromHtml exists only from API 24 (N); older devices use the
            // one-argument form without the flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setText(Html.fromHtml(title.toString(), htmlOptions));
            } else {
                titleView.setText(Html.fromHtml(title.toString()));
            }
        }
    }

    private void applyMessage() {
        if (message == null) {
            return;
        }
        if (textFormat == Html.FROM_HTML_MODE_LEGACY) {
            // Unlike the title, the message is set as given, keeping any spans.
            messageView.setText(message);
        } else {
            int htmlOptions = Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageView.setText(Html.fromHtml(message.toString(), htmlOptions));
            } else {
                messageView.setText(Html.fromHtml(message.toString()));
            }
        }
    }

    private void applyOkButton() {
        if (okTextResId != -1) {
            okButton.setText(okTextResId);
        }
        // Dismisses first and then calls the listener, so the listener runs while the dialog is
        // already closing.
        okButton.setOnClickListener(view -> {
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
    }

    private void applyCancelButton() {
        if (cancelTextResId != -1) {
            cancelButton.setText(cancelTextResId);
        } else {
            // With no cancel text the button is hidden; the click listener below is still attached
            // to it.
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(view -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
    }

    private void adjustButtonWeights() {
        final CharSequence okText = okButton.getText();
        final CharSequence cancelText = cancelButton.getText();
        if (okText == null || cancelText == null) {
            return;
        }

        // Gives OK weight 2 when its text is more than twice as long as the cancel text; e.g. 9
        // against 4 characters qualifies, 8 against 4 does not. A hidden cancel button's text
        // still takes part, and if that text is empty, any non-empty OK text qualifies.
        if (okText.length() > cancelText.length() * 2) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            lp.weight = 2;
            okButton.setLayoutParams(lp);
        }
    }

}
