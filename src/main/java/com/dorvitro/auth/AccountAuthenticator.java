/*
 * Acts as the app's Android account authenticator, reached through the binder that
 * AuthenticatorService exposes. Adding an account, and asking for a token that AccountManager has
 * not cached, both answer with an intent that opens SystemLoginActivity, and the account manager
 * launches that intent. Feature checks always answer false. Editing properties and confirming or
 * updating credentials only log and return null, with no result bundle.
 */
package com.dorvitro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.toastappbase.log.BaseLog;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        BaseLog.i("AUTH", "DorvitroAuthenticator.editProperties : " + accountType);
        return null;
    }

    @Override public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {

        BaseLog.i("DorvitroAuthenticator.addAccount : " + accountType + " " + authTokenType);

        Intent intent = new Intent(context, SystemLoginActivity.class);
        // NEW_TASK lets the intent be started from outside an activity, such as this
        // authenticator's service context. CLEAR_TASK starts the login screen in a cleared task.
        // The extraAddAccount flag is set here and also in the getAuthToken fallback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("extraAddAccount", true);

        final Bundle bundle = new Bundle();
        // A bundle holding only KEY_INTENT tells AccountManager that user interaction is needed,
        // so no account is added by this call itself.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        BaseLog.i("DorvitroAuthenticator.confirmCredentials : " + account.name + " " + account.type);
        return null;
    }


    @Override public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        BaseLog.i("DorvitroAuthenticator.getAuthToken");

        // Only a token already cached in the AccountManager is returned; otherwise the login screen is requested.
        final AccountManager am = AccountManager.get(context);

        // peekAuthToken reads only the AccountManager cache and calls no authenticator or network.
        // A null or empty result counts as no token.
        final String authToken = am.peekAuthToken(account, authTokenType);

        if (!TextUtils.isEmpty(authToken)) {
            BaseLog.i("DorvitroAuthenticator.getAuthToken > token found");
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        BaseLog.i("DorvitroAuthenticator.getAuthToken session is empty");


        // Falls back to the same login intent as addAccount, including the add-account flag, so a
        // missing token sends the user through a fresh sign-in.
        Intent intent = new Intent(context, SystemLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("extraAddAccount", true);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override public String getAuthTokenLabel(String authTokenType) {
        BaseLog.i("DorvitroAuthenticator.getAuthTokenLabel : " + authTokenType);
        // Example: the type "full" gives "LABEL : full".
        return "LABEL : " + authTokenType;
    }

    @Override public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        BaseLog.i("DorvitroAuthenticator.updateCredentials : " + account.name + " " + account.type + " " + authTokenType);
        return null;
    }

    @Override public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Every feature query gets false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        BaseLog.i("DorvitroAuthenticator.hasFeatures : " + account.name + " " + account.type);
        return result;
    }


}
