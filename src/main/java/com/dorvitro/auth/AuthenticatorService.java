/*
 * Gives the system account manager the binder of a fresh AccountAuthenticator, built on this
 * service's context on each bind.
 */
package com.dorvitro.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator accountAuthenticator = new AccountAuthenticator(this);
        return accountAuthenticator.getIBinder();
    }
}
