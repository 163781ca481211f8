/*
 * Brings a LoginRepository back to a logged-in state when it reports none. It first reads a
 * key=value session from an encrypted preference store and merges it into the current LoginInfo.
 * Only when that yields nothing does it read an older plain preference store, build a CLOUD
 * LoginInfo from its keys and clear that store. Exceptions inside either step are logged, not
 * thrown.
 */
package com.dorvitro.messenger.migration;

import android.text.TextUtils;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.entity.LoginInfo;
import com.dorvitro.entity.LoginType;
import com.dorvitro.entity.Session;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

public class LoginRestorer {

    /**
     * Order matters: the encrypted session is tried before the legacy store, so legacy keys are
     * read and cleared only when no usable session exists.
     */
    public static void restoreLogin(LoginRepository loginRepository) {
        // 로그인이 되어 있는 경우
        if (loginRepository.isLogged()) {
            return;
        }

        if (restoreSessionFromPrefs(loginRepository)) {
            return;
        }

        restoreLegacyLogin(loginRepository);
    }

    private static boolean restoreSessionFromPrefs(LoginRepository loginRepository) {
        try {
            final String keyLoginSession = "key_session";
            final Preferences loginPref = BasePreferences.getCrypto("com.dorvitro.account.loginPref");
            final String sessionString = loginPref.getString(keyLoginSession, "");

            // The session is stored as key=value, so "SESSION=abc" gives key "SESSION" and value
            // "abc". An empty string or one without '=' throws IndexOutOfBoundsException at the
            // next line, and the catch below handles it. All text after the first '=' becomes
            // the value.
            final String sessionKey = sessionString.split("=", 2)[0];
            final String sessionValue = sessionString.split("=", 2)[1];

            // "SESSION=" splits into "SESSION" and an empty value, so it counts as no session and
            // the legacy path runs.
            if (TextUtils.isEmpty(sessionValue)) {
                return false;
            }

            // Every field of the current LoginInfo is copied unchanged except session and
            // loginType, and the rebuilt object replaces it.
            LoginInfo currentLoginInfo = loginRepository.getLoginInfo();
            // loginType becomes SERVER when the current tenantCode is empty and CLOUD otherwise.
            loginRepository.setLoginInfo(LoginInfo.builder()
                    .accessToken(currentLoginInfo.accessToken)
                    .defaultOrgId(currentLoginInfo.defaultOrgId)
                    .defaultOrgName(currentLoginInfo.defaultOrgName)
                    .enableNewFeature(currentLoginInfo.enableNewFeature)
                    .memberId(currentLoginInfo.memberId)
                    .memberName(currentLoginInfo.memberName)
                    .memberRole(currentLoginInfo.memberRole)
                    .memberEmail(currentLoginInfo.memberEmail)
                    .memberProfileUrl(currentLoginInfo.memberProfileUrl)
                    .session(new Session(sessionKey, sessionValue))
                    .tenantId(currentLoginInfo.tenantId)
                    .tenantCode(currentLoginInfo.tenantCode)
                    .tenantDomain(currentLoginInfo.tenantDomain)
                    .loginType(TextUtils.isEmpty(currentLoginInfo.tenantCode) ? LoginType.SERVER : LoginType.CLOUD)
                    .build());
            return true;
        } catch (IndexOutOfBoundsException e) {
            BaseLog.i(e.getMessage());
        } catch (NullPointerException e) {
            BaseLog.i(e.getMessage());
        } catch (Exception e) {
            BaseLog.i(e.getMessage());
        }

        // Reached after any caught exception, which sends restoreLogin on to the legacy store.
        return false;
    }

    private static void restoreLegacyLogin(LoginRepository loginRepository) {
        try {
            Preferences preferences = BasePreferences.get("com.dorvitro.messenger.loginPref");
            final String tenantId = preferences.getString("key_login_tenant_id", "");

            // Without a tenant id nothing is restored, but the store is still cleared below.
            if (!TextUtils.isEmpty(tenantId)) {
                String tenantCode = preferences.getString("key_login_tenant", "");
                if (TextUtils.isEmpty(tenantCode)) {
                    // An empty tenant code falls back to the stored member org id.
                    tenantCode = preferences.getString("key_login_member_org_id", "");
                }
                // Split the same way as the new session; a token without '=' leaves one element,
                // and loginToken[1] below then throws.
                String[] loginToken = preferences.getString("key_login_token", "").split("=", 2);

                final String memberId = preferences.getString("key_login_member_id", "");
                final String memberRole = preferences.getString("key_login_role", "");
                final String accessToken = preferences.getString("key_login_access_token", "");
                final boolean enableNewFeature = preferences.getBoolean("key_login_new_feature", false);

                // A legacy login is always stored as CLOUD, and only the keys read above are set.
                loginRepository.setLoginInfo(LoginInfo.builder()
                        .accessToken(accessToken)
                        .session(new Session(loginToken[0], loginToken[1]))
                        .tenantCode(tenantCode)
                        .loginType(LoginType.CLOUD)
                        .memberId(memberId)
                        .memberRole(memberRole)
                        .enableNewFeature(enableNewFeature)
                        .tenantId(tenantId)
                        .build());
            }

            // Runs only when nothing above threw. A failed copy leaves the old keys for the next
            // attempt, while success or a missing tenant id removes them.
            preferences.clear();
        } catch (NullPointerException e) {
            BaseLog.i(e.getMessage());
        } catch (Exception e) {
            BaseLog.i(e.getMessage());
        }
    }
}
