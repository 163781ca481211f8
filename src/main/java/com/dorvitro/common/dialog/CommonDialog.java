/*
 * Builds a titleless Android dialog with a title, a message, an OK button and an optional cancel
 * button. The setters only record fields. onCreate inflates the layout, binds the views and then
 * applies title, message, labels and listeners, so setters take effect only if called before the
 * dialog is first created. Each button dismisses the dialog before calling its listener. Text is
 * shown plain or parsed as HTML according to htmlMode, and the OK button is widened when its label
 * is much longer than the cancel label.
 */
package com.dorvitro.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.common.ui.R;

public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;

    private CharSequence title;
    private CharSequence message;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    /**
     * A value of -1 means no custom label, so the OK button keeps the text from the layout.
     */
    private int okTextResId = -1;
    /**
     * A value of -1 makes setupCancelButton hide the cancel button entirely.
     */
    private int cancelTextResId = -1;
    // 0 shows text as is; any other value parses it as HTML
    private int htmlMode = 0;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the platform rejects a window feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_common_dialog);

        // The views are bound first because every later step writes into them. adjustButtonWeight
        // runs last because it reads the labels that the two button steps set.
        bindViews();
        initTitle();
        showMessage();
        setupOkButton();
        setupCancelButton();
        adjustButtonWeight();
    }

    /**
     * This override only stores the value, which reaches the view in onCreate, so calling it after
     * the dialog has been created changes nothing on screen.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CommonDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public CommonDialog setOkText(int resId) {
        this.okTextResId = resId;
        return this;
    }

    public CommonDialog setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
    }

    /**
     * A null title leaves titleView at its layout visibility; any other title makes it visible.
     */
    private void initTitle() {
        if (title == null) return;
        titleView.setVisibility(View.VISIBLE);
        if (htmlMode == 0) {
            titleView.setText(title.toString());
        } else {
            // From API 24 onward fromHtml takes a flags argument; older releases use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                titleView.setText(Html.fromHtml(title.toString(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                titleView.setText(Html.fromHtml(title.toString()));
            }
        }
    }

    private void showMessage() {
        if (message == null) return;
        if (htmlMode == 0) {
            // Unlike the title, the message is passed as its original CharSequence, so any
            // existing spans survive in plain mode.
            messageView.setText(message);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                messageView.setText(Html.fromHtml(message.toString(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                messageView.setText(Html.fromHtml(message.toString()));
            }
        }
    }

    private void setupOkButton() {
        if (okTextResId != -1) {
            okButton.setText(okTextResId);
        }
        okButton.setOnClickListener(this::onOkClicked);
    }

    /**
     * Because the dialog is dismissed first, it closes even if the listener throws.
     */
    private void onOkClicked(View v) {
        dismiss();

        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    private void setupCancelButton() {
        if (cancelTextResId != -1) {
            cancelButton.setText(cancelTextResId);
        } else {
            // Without a label the button is removed from the layout, yet its click handler is
            // still attached below.
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();

        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Gives the OK button weight 2 when its label is more than twice as long as the cancel label.
     * For example, 9 characters against 4 gives 9 > 8 and the weight becomes 2, while 8 against 4
     * fails the test and the layout weights stay.
     */
    private void adjustButtonWeight() {
        CharSequence ok = okButton.getText();
        CharSequence cancel = cancelButton.getText();

        if (ok != null && cancel != null) {
            if (ok.length() > cancel.length() * 2) {
                // The cast requires the OK button to sit in a LinearLayout; any other parent would
                // throw ClassCastException here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) okButton.getLayoutParams();
                params.weight = 2f;
                okButton.setLayoutParams(params);
            }
        }
    }

    @FunctionalInterface
    public interface ConfirmListener {
        void onConfirm();
    }

    @FunctionalInterface
    public interface CancelListener {
        void onCancel();
    }
}
