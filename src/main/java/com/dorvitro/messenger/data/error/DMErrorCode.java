/*
 * Error code constants, with a static table mapping some of them to Android string resources.
 * getMessage turns a code into localized text through the application context. Codes outside the
 * table, such as NO_ERROR, ERROR_NETWORK or the metering codes, yield null, so callers need their
 * own fallback text.
 */
package com.dorvitro.messenger.data.error;

import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.R;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.HashMap;
import java.util.Map;

public class DMErrorCode {

    public static final int ERROR_AUTH = -3;
    public static final int NO_ERROR = 0;
    public static final int ERROR_NETWORK = -5;

    //group title 중복 오류
    public static final int CHANNEL_TITLE_ALREADY_USED_ERROR = -300112;

    //강제퇴장당한 멤버 새로운 메시지 보내기 오류
    public static final int CHANNEL_MEMBER_IS_INVALID_ERROR = -300211;

    //메신저 서비스 권한이 없을 때
    public static final int AUTH_FORBIDDEN_ACL_SERVICE_ERROR = -400201;
    public static final int AUTH_FORBIDDEN_ACL_IP_SERVICE_ERROR = -400202;
    public static final int AUTH_FORBIDDEN_FILE_ACL_SERVICE_ERROR = -400203;
    public static final int AUTH_FORBIDDEN_FILE_ACL_IP_ERROR = -400204;

    public static final int SERVER_FILE_FORBIDDEN_EXTENSIONS_UPLOAD_ERROR = -400410;
    public static final int SERVER_FILE_FORBIDDEN_EXTENSIONS_DOWNLOAD_ERROR = -400411;
    public static final int METERING_ACCOUNT_STORAGE_EXCEED = -600100;
    public static final int METERING_TENANT_STORAGE_EXCEED = -600200;

    /**
     * Both file ACL codes share one message, and the two non-file ACL codes at -400201 and -400202
     * have no entry.
     */
    private static final Map<Integer, Integer> ErrorCodeMap = new HashMap<>();

    static {
        ErrorCodeMap.put(CHANNEL_TITLE_ALREADY_USED_ERROR, R.string.alert_already_used_title);

        ErrorCodeMap.put(CHANNEL_MEMBER_IS_INVALID_ERROR, R.string.alert_kicked_member);

        ErrorCodeMap.put(AUTH_FORBIDDEN_FILE_ACL_SERVICE_ERROR, R.string.alert_acl_service_error);
        ErrorCodeMap.put(AUTH_FORBIDDEN_FILE_ACL_IP_ERROR, R.string.alert_acl_service_error);
        ErrorCodeMap.put(SERVER_FILE_FORBIDDEN_EXTENSIONS_UPLOAD_ERROR, R.string.alert_acl_forbidden_extension_upload_error);
        ErrorCodeMap.put(SERVER_FILE_FORBIDDEN_EXTENSIONS_DOWNLOAD_ERROR, R.string.alert_acl_forbidden_extension_download_error);
    }

    /**
     * Any exception during lookup is logged, a NullPointerException as a warning and anything else
     * as an error, and the method then falls through to return null.
     */
    public static String getMessage(int errorCode) {
        if (ErrorCodeMap.containsKey(errorCode)) {
            try {
                return DataComponent.getAppContext().getString(ErrorCodeMap.get(errorCode));
            } catch (NullPointerException e) {
                BaseLog.w(e);
            } catch (Exception e) {
                BaseLog.e(e);
            }
        }
        return null;
    }
}
