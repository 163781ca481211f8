/*
 * Sets up the Realm database for the logged-in account, one file per tenant and member. init
 * starts Realm, sets the default configuration from the current login, and then sets it again each
 * time the login repository emits new login info. getDatabaseConfig builds the file name and asks
 * BaseCrypto for an encryption key. After each new default is set, the database is opened once as
 * a check, and it is deleted when that open fails with a file error. All methods are static and
 * keep no state of their own; the current default lives inside Realm.
 */
package com.dorvitro.messenger.data;

import android.content.Context;
import android.os.Process;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.crypto.BaseCrypto;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmFileException;

import java.security.GeneralSecurityException;

public class RealmComponent {

    /**
     * Used together with deleteRealmIfMigrationNeeded, so a stored file whose schema needs
     * migration is deleted and not migrated.
     */
    private static final int REALM_SCHEMA_VERSION = 2;

    RealmComponent() {
        // Do nothing.
    }

    /**
     * Realm.init must run before any configuration is built. Login changes are handled on the main
     * thread, and errors in that stream are logged with BaseLog.w, not thrown.
     */
    public static void init(Context appContext, LoginRepository loginRepository) {
        BaseLog.d("App ProcessName : " + appContext.getApplicationInfo().processName);
        Realm.init(appContext);
        setupNewDatabaseConfig(loginRepository.getLoginInfo());
        loginRepository.observeLoginInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RealmComponent::setupNewDatabaseConfig, BaseLog::w);
    }

    /**
     * Returns null when either id is empty, and callers must handle that. For tenantCode "t1" and
     * memberId "m9" the file name is "dm_t1_m9.encrypted.realm".
     */
    public static RealmConfiguration getDatabaseConfig(String tenantCode, String memberId) {
        if (StringUtils.isEmpty(tenantCode) ||
                StringUtils.isEmpty(memberId)) {

            return null;
        }

        // DATABASE_NAME => DATABASE_PREFIX + tenantCode + '_' + memberId + '.encrypted' + DATABASE_EXTENTION 형태
        final String DATABASE_PREFIX = "dm_";
        final String DATABASE_EXTENTION = ".realm";

        try {
            // A GeneralSecurityException from getting the key skips the encrypted builder and
            // falls through to the second builder below.
            byte[] encryptionKey = BaseCrypto.getEncryptionKeyForRealm();
            RealmConfiguration config =
                    new RealmConfiguration
                            .Builder()
                            .schemaVersion(REALM_SCHEMA_VERSION)
                            .name(DATABASE_PREFIX + tenantCode + "_" + memberId + ".encrypted" + DATABASE_EXTENTION)
                            .encryptionKey(encryptionKey)
                            .deleteRealmIfMigrationNeeded()
                            .build();

            return config;
        } catch (GeneralSecurityException e) {
            BaseLog.i(e.getMessage());
        }
        // Without an encryption key the database is opened unencrypted
        return new RealmConfiguration
                .Builder()
                .schemaVersion(REALM_SCHEMA_VERSION)
                .name(DATABASE_PREFIX + tenantCode + "_" + memberId + ".encrypted" + DATABASE_EXTENTION)
                .deleteRealmIfMigrationNeeded()
                .build();

    }

    /**
     * When getDatabaseConfig returns null the current default configuration is left as it is.
     */
    private static void setupNewDatabaseConfig(LoginInfo loginInfo) {
        RealmConfiguration config = getDatabaseConfig(loginInfo.tenantCode, loginInfo.memberId);
        if (config != null) {
            Realm.setDefaultConfiguration(config);
            // Runs after setDefaultConfiguration, because the check opens the default instance.
            checkRealmInstance(config);
        }
    }

    /**
     * Opens and closes the default instance at once only to find out whether the file can be
     * opened. Only RealmFileException leads to deleting the file, so the next open creates a new
     * one; any other failure is only logged.
     */
    private static void checkRealmInstance(RealmConfiguration config) {
        try {
            Realm.getDefaultInstance().close();
        } catch (RealmFileException e) {
            BaseLog.w("Failed to Realm.getDefaultInstance(). Exception msg : " + e);
            deleteRealm(config);
        } catch (Exception e) {
            BaseLog.e("RealmException in DMApplication.checkRealmInstance(). - " + e);
        } catch (Throwable e) {
            BaseLog.d(makeProcessErrorLogMessage());
            BaseLog.d("RealmThrowable in DMApplication.checkRealmInstance(). - " + e);
        }
    }

    /**
     * Builds a multi-line text with the current process, thread and user ids, used only in the
     * Throwable branch above.
     */
    private static String makeProcessErrorLogMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append("Multi Process error debugging Log.");
        builder.append("\n");
        builder.append("process id : ");
        builder.append(Process.myPid());
        builder.append("\n");
        builder.append("thread id : ");
        builder.append(Process.myTid());
        builder.append("\n");
        builder.append("user id : ");
        builder.append(Process.myUid());
        return builder.toString();
    }

    /**
     * Realm.deleteRealm throws IllegalStateException while instances of the file are still open;
     * here that case is only logged and the file stays.
     */
    private static void deleteRealm(RealmConfiguration config) {
        try {
            Realm.deleteRealm(config);
        } catch (IllegalStateException e) {
            BaseLog.w("Failed to deleteRealm. Exception msg : " + e);
        } catch (Exception e) {
            BaseLog.e("RealmException in DMApplication.deleteRealm(). - " + e);
        } catch (Throwable e) {
            BaseLog.d("RealmThrowable in DMApplication.checkRealmInstance(). - " + e);
        }
    }

}
