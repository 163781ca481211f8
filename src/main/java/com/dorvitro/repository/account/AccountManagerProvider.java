/*
 * Lazily creates one login manager backed by the given ValidatorApi and returns that same instance
 * on every call.
 */
package com.dorvitro.repository.account;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.api.ValidatorApi;

public class AccountManagerProvider {

    private LoginRepository accountManager;

    public LoginRepository getAccountManager(ValidatorApi validatorApi) {
        // Locking keeps concurrent first calls from building two managers; validatorApi arguments
        // after the first are ignored.
        synchronized (this) {
            if (accountManager == null) {
                accountManager = new LoginAccountManager(new ValidatorRemoteDataSource(validatorApi));
            }
        }
        return accountManager;
    }
}
