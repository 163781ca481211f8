/*
 * Adds an ErrorCallback handler that turns error codes into dialogs, doing nothing when
 * isSessionSynced reports a replaced session. Account-denied and IP-denied both show the
 * account-denied dialog whose logout button runs registerPushToken, -3 shows a non-cancelable
 * dialog that runs retryLogin, and -5 and every other code show an error dialog whose button has
 * no action.
 */
package com.dorvitro.messenger.ui.common;

import com.dorvitro.dialog.CommonDialog;
import com.dorvitro.dialog.DialogFactory;
import com.dorvitro.messenger.R;

public class BaseSubActivity extends BaseActivity implements ErrorCallback {

    @Override
    public void onError(int errorCode) {
        if (isSessionSynced() == false) {
            return;
        }

        switch (errorCode) {
            // -400202 falls through to -400201, so both codes show the same account-denied message
            // and logout button.
            case -400202:
            case -400201: {
                DialogFactory.createConfirmDialogWithButton(
                        this,
                        null,
                        getString(R.string.alert_account_denied),
                        R.string.dialog_label_logout, this::registerPushToken).show();
                break;
            }
            case -3: {
                CommonDialog dialog = DialogFactory.createConfirmDialogWithButton(
                        this,
                        getString(R.string.dialog_title_error),
                        getString(R.string.dialog_message_login_invalidate),
                        R.string.dialog_label_ok, this::retryLogin);
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case -5:
                DialogFactory.createConfirmDialogWithButton(
                        this,
                        getString(R.string.dialog_title_error),
                        getString(R.string.alert_network_status_exception),
                        R.string.dialog_label_ok,
                        null).show();
                break;
            default:
                DialogFactory.createConfirmDialogWithButton(
                        this,
                        getString(R.string.dialog_title_error),
                        getString(R.string.dialog_message_error),
                        R.string.dialog_label_retry,
                        null).show();
        }

    }
}
