/*
 * Shows a dialog with no window title, a title text, a styled message and a single OK button. The
 * setters only store values. onCreate runs when the dialog is first shown, binds the views and
 * applies those values, so setTitle, setMessage and setButtonText must be called before the first
 * show.
 */
package com.dorvitro.messenger.ui.channel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitro.messenger.R;

public class MeteringDialog extends Dialog {

    @FunctionalInterface
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener confirmListener;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;

    private int titleRes;
    private SpannableStringBuilder message;
    /**
     * -1 means the button keeps the text given in the layout.
     */
    private int buttonTextRes = -1;

    public MeteringDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_metering_dialog);

        bindViews();
        initTitle();
        fillMessage();
        setupButton();
        applyButtonWeight();
    }

    @Override
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public MeteringDialog setMessage(SpannableStringBuilder message) {
        this.message = message;
        return this;
    }

    public MeteringDialog setButtonText(int textRes) {
        this.buttonTextRes = textRes;
        return this;
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.btnOk);
    }

    private void initTitle() {
        titleView.setVisibility(View.VISIBLE);
        // titleRes starts at 0, which is not a valid string resource, so a title has to be set
        // beforehand.
        titleView.setText(titleRes);
    }

    private void fillMessage() {
        messageView.setText(message);
    }

    private void setupButton() {
        if (buttonTextRes != -1) {
            okButton.setText(buttonTextRes);
        }
        okButton.setOnClickListener(this::onOkClicked);
    }

    private void onOkClicked(View v) {
        // The dialog is dismissed before the listener runs; with no listener set, OK only
        // dismisses.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    private void applyButtonWeight() {
        if (okButton.getText() != null) {
            // The cast requires the button's parent in the layout to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            lp.weight = 2;
            okButton.setLayoutParams(lp);
        }
    }
}
