package com.pridalio.android.toastappbase.launching;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.toastappbase.httpclient.HttpException;
import com.pridalio.android.toastappbase.httpclient.HttpResponse;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * 런칭 체크 API 서버와 통신을 수행하고 그 결과를 반환하는 역할을 수행한다. Launching Check API 에 대한 리스너를 등록할 수 없으며,
 * {@code BasicLaunchingCheckTask} 또는 {@code ExtendedLaunchingCheckTask} 를 통해서 리스너를 등록한다.<br>
 * <br>
 * 런칭 체크 API 서버와 통신한 후 결과와 관련된 객체 필드의 보유 및 핸들링을 수행한다.
 *
 * @see BasicLaunchingCheckTask
 * @see ExtendedLaunchingCheckTask
 */
abstract class LaunchingCheckTask extends AsyncTask<Object, Integer, HttpResponse> {

    /**
     * 런칭 체크 결과 값
     */
    protected BaseLaunchingResult result;

    /**
     * 런칭체크 요청시 발생하는 에러에 대한 enum
     */
    protected BaseLaunchingError error;

    /**
     * 사용자가 가지고 있는 단말의 버전 값
     */
    private Long currentVersion;

    /**
     * 서버의 버전 값
     * 서버의 최신 버전 결과값이다.
     */
    private Long latestVersion;

    /**
     * 서버의 최소 버전 값
     * 서버의 런칭 최하위 버전이다. 이 버전 미만일 경우에는 필수 업데이트 결과가 된다.
     */
    private Long minimumVersion;

    /**
     * 런칭 정보 오브젝트
     */
    protected BaseLaunchingInfo launchingInfo;

    /**
     * 단말 버전 표기 문자열
     */
    protected String currentVersionName;

    /**
     * 프리퍼런스 오브젝트.
     */
    protected Preferences preferences;

    /**
     * 로그 필터 명
     */
    protected String logTag = "Launching";

    /**
     * Json to Object or Object To Json 변환을 위한 Gson 오브젝트
     */
    protected final Gson gson = new Gson();

    /**
     * 런칭 작업에 대한 처리 결과를 반환한다. <br>
     * 런칭체크 응답결과와 현재 앱버전에 대한 string 값에 대한 버전관리 로직을 수행한다. <br>
     * <br>
     * 로직에 따라서 BaseLaunchingResult 값을 반환한다
     *
     * @param launchingInfo 런칭체크 응답결과
     * @return BaseLaunchingResult result 값 (버전 정규화 실패 시 null)
     */
    private BaseLaunchingResult determineResult(BaseLaunchingInfo launchingInfo) {
        // Also fills latestVersion, minimumVersion and currentVersion, which are used below. On
        // failure, error is already set.
        if (!normalizeVersions(launchingInfo)) {
            return null;
        }

        // This flag only decides between Recommended and None. Required comes from the minimum
        // version or the forced list.
        boolean isRecommended = launchingInfo.getIsRequiredUpdate();
        List<Long> forcedUpdateVersions = parseForcedVersions(launchingInfo);

        BaseLaunchingResult result;
        // Maintenance overrides every version outcome, and the notice flag is still attached at
        // the end.
        if (launchingInfo.getNotice() != null && launchingInfo.getNotice().isMaintaining()) {
            result = BaseLaunchingResult.Maintaining;
        } else {
            // This is checked before the minimum version and the forced list, so a device at or
            // above latest is never Required. For example, current 1.2.0 with latest 1.1.0 and
            // minimum 1.3.0 gives None.
            if (currentVersion >= latestVersion) {
                result = BaseLaunchingResult.None;
            } else {
                // Forced entries that failed to parse are -1 and never match, because
                // currentVersion is non-negative here.
                if (currentVersion < minimumVersion || forcedUpdateVersions.contains(currentVersion)) {
                    result = BaseLaunchingResult.Required;
                } else {
                    if (!isRecommended || isSuppressed(launchingInfo.getLatestVersion(), launchingInfo.getPopupDelay())) {
                        result = BaseLaunchingResult.None;
                    } else {
                        result = BaseLaunchingResult.Recommended;
                    }
                }
            }
        }

        return result.setHasNotice(hasActiveNotice(launchingInfo.getNotice()));
    }

    /**
     * 런칭 체크 API 응답에 대한 유효성을 검증하고, 에러 발생여부를 확인한다. <br>
     * 모든 유효성 검증을 통과하면 null 이 반환된다. 반환값이 null 이 아닌 경우 검증 조건이 실패하였음을 의미하며,
     * 반환 되는 문자열값은 실패 이유를 알려준다.
     *
     * @param payload 유효성을 검증할 값
     * @return 유효성 검증 실패 시 그 이유, 성공 시 null
     */
    private String validatePayload(LaunchingPayload<JsonObject> payload, BaseLaunchingInfo launchingInfo) {
        // Each check guards the dereference in the next one, so the order matters.
        String validationMsg = null;

        if (payload == null) {
            validationMsg = "jsonPayload is null.";
        } else if (payload.getHeader() == null) {
            validationMsg = "jsonPayload.getHeader() is null.";
        } else if (!payload.getHeader().isSuccessful()) {
            validationMsg = "jsonPayload.getHeader().isSuccessful() is false.";
        } else if (payload.getLaunching() == null) {
            validationMsg = "jsonPayload.getLaunching() is null.";
        } else if (launchingInfo == null) {
            validationMsg = "jsonPayload.getLaunching() has not androidClient field." + "\n"
                    + "jsonPayload : " + payload.toString();
        }

        return validationMsg;
    }

    /**
     * 공지 유무를 판단하기 위해 noticeId 를 이용하여 공지 판단을 수행한다. <br>
     * 서버로부터 전달된 공지사항의 noticeId 정보를 기반으로, noticeId에 맵핑되는 timestamp 정보가 프리퍼런스에
     * 존재하는지 체크한다. <br>
     * 공지사항 관련 중복 팝업 방지에 대한 설정값(remindInterval)을 기반으로 판단한다.
     *
     * @param noticeId 공지 데이터 예: 1, 2, 3 등
     * @param remindInterval 공지 재노출 인터벌 (시간)
     * @return remindInterval 시간 내에 이미 기록된 공지인지 여부
     */
    private boolean isNoticeIdSuppressed(long noticeId, int remindInterval) {
        return isWithinSuppressInterval("notice_id_" + noticeId, remindInterval);
    }

    /**
     * 서버 응답 결과에 대한 공지 팝업이 출력가능한지 여부를 체크한다. <br>
     * 서버로 부터 받은 공지사항 데이터가 이미 remindInterval 시간 내에 기록되었는지 여부를 판단한다. <br>
     *
     * @param notice 서버 응답 결과 데이터 값
     * @return 공지사항 팝업 표출에 대한 가능여부
     */
    private boolean hasActiveNotice(BaseLaunchingInfo.Notice notice) {
        // False for a missing notice, when hasNotice() is false, or when the same noticeId was
        // recorded within remindInterval hours.
        return notice != null && notice.hasNotice() && !isNoticeIdSuppressed(notice.getNoticeId(), notice.getRemindInterval());
    }

    /**
     * 서버 응답 결과에 대한 프리퍼런스 데이터가 존재하는지 여부를 판단한다. 프리퍼런스에 데이터가 존재하지 않거나,
     * 유지 기간이 지난 경우 false를 반환한다. <br>
     * 키(NoticeId 또는 버전명)에 기록된 시간과 현재 시간의 차이를 계산하여 remindInterval 시간 미만이면 true를 반환한다.
     *
     * @param key 서버의 데이터를 기반으로 생성하는 프리퍼런스의 key 데이터.
     * @param remindInterval 프리퍼런스의 표출시간 체크용 인터벌 시간.
     * @return remindInterval 시간 내에 기록된 데이터가 존재하는지 여부.
     */
    private boolean isWithinSuppressInterval(String key, int remindInterval) {
        boolean result = false;
        // A missing key reads as -1, so an unrecorded notice or version is never suppressed. This
        // method only reads timestamps and never writes them.
        long launchingTime = preferences.getLong(key, -1);
        if (launchingTime > 0) {
            long elapsedTimeMillis = System.currentTimeMillis() - launchingTime;
            // Hours are whole and truncated. With 90 minutes elapsed this counts 1, so
            // remindInterval 2 still suppresses and remindInterval 1 does not.
            long elapsedTimeInHour = elapsedTimeMillis / 1000 / 60 / 60;
            Log.i(logTag, "elapsedTimeInHour : " + elapsedTimeInHour);
            if (elapsedTimeInHour < remindInterval) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 서버 응답 결과에 대한 필수업데이트 대상 버전값을 파싱한다. <br>
     * 서버 응답 결과는 세미콜론(;)으로 구분된 문자열값으로 받기 때문에, 이를 List 형태로 파싱한다.
     *
     * @param launchingInfo 서버 응답 결과 데이터
     * @return 필수업데이트 대상 버전 목록
     */
    private List<Long> parseForcedVersions(BaseLaunchingInfo launchingInfo) {

        /*
        버전 1, 버전 2, 버전 5, 버전 9 총 4개 등록 시
        "1.0.0.0;2.0.0.0;5.0.0.0;9.0.0.0"의 형태
         */
        List<Long> forcedVersions = new ArrayList<Long>();
        if (launchingInfo.getForcedUpdateVersions() != null) {
            // A null value gives an empty list. An entry that fails to normalize is added as -1.
            String[] forcedUpdateArrays = launchingInfo.getForcedUpdateVersions().split(";");
            for (int i = 0; i < forcedUpdateArrays.length; i++) {
                forcedVersions.add(normalizeVersion(forcedUpdateArrays[i]));
            }
        }

        return forcedVersions;
    }

    /**
     * {@code LaunchingPayload} 의 적용을 시작한다.
     *
     * @param payload {@code LaunchingPayload} 의 인스턴스
     * @param launchingInfo 적용할 {@code BaseLaunchingInfo}
     */
    private void applyPayload(LaunchingPayload<JsonObject> payload, BaseLaunchingInfo launchingInfo) {
        String validationMsg = validatePayload(payload, launchingInfo);
        if (validationMsg != null) {
            error = BaseLaunchingError.ParsingError;
            error.setMsg(validationMsg);
        } else {
            result = determineResult(launchingInfo);
        }
    }

    /**
     * 업데이트 권장 팝업의 중복 노출 방지를 위해, 해당 버전을 키로 기록된 시간이 popupDelay 시간 내인지 판단한다. <br>
     *
     * @param targetVersion 서버 응답 결과에 대한 최신 버전
     * @param popupDelay 서버 응답 결과에 대한 중복 방지시 사용하는 인터벌 시간값
     * @return 중복노출 방지 대상 여부
     */
    private boolean isSuppressed(String targetVersion, int popupDelay) {
        // The raw latest-version string is the preference key, unlike notices, which use a
        // "notice_id_" prefix.
        return isWithinSuppressInterval(targetVersion, popupDelay);
    }

    /**
     * 런칭체크 API 호출 간 발생한 예외가 네트워크 접근 오류인지 여부를 판단한다. <br>
     *
     * @param e 발생한 예외
     * @return 네트워크 접근 오류 여부에 대한 부울린 값
     */
    private boolean isNetworkError(Throwable e) {
        // Every listed type falls through to return true. SocketException and
        // InterruptedIOException also cover their subclasses, such as ConnectException and
        // SocketTimeoutException, whatever the branch order.
        if (e instanceof BindException) { // EINVAL, EPERM, EADDRINUSE and EADDRNOTAVAIL
        } else if (e instanceof ClosedChannelException) {
        } else if (e instanceof ConnectException) { // ECONNREFUSED and ETIMEDOUT
        } else if (e instanceof InterruptedIOException) {
        } else if (e instanceof NoRouteToHostException) { // EHOSTUNREACH
        } else if (e instanceof PortUnreachableException) { // ICMP port unreachable
        } else if (e instanceof ProtocolException) {
        } else if (e instanceof SocketException) { // Base class
        } else if (e instanceof SocketTimeoutException) { // ETIMEDOUT
        } else if (e instanceof SSLException) {
        } else if (e instanceof UnknownHostException) {
        } else if (e instanceof UnknownServiceException) {
        } else {
            return false;
        }

        return true;
    }

    /**
     * 서버 응답 결과의 버전 정규화 여부를 체크한다. <br>
     * 서버 응답 결과에 대한 버전, 최소버전, 현재버전의 String값을 비교를 위해 Long 형태로 변환하고, 그 결과가
     * -1 이 될경우에는 해당 Version String 값이 잘못되었음을 의미한다.
     *
     * @param launchingInfo 런칭체크 API 응답 결과 데이터
     * @return 런칭체크 API 응답 결과 내 버전값의 정규화 유효성 여부
     */
    private boolean normalizeVersions(BaseLaunchingInfo launchingInfo) {
        String errorMsg;

        // Null info fails here before any version is parsed.
        if (launchingInfo == null) {
            error = BaseLaunchingError.ParsingError;
            errorMsg = "BaseLaunchingInfo.getVersion() is null.";
            BaseLaunchingError.ParsingError.setMsg(errorMsg);

            return false;
        }

        /*
        1. 서버로부터 받은 버전 정보를 숫자타입으로 변환하기 위해서 String 값 Parsing 함.
        참고) 서버의 Version 값 표기법 예 : major_version . midiumu_version . major_patch_version . minor_patch_version
         */
        latestVersion = normalizeVersion(launchingInfo.getLatestVersion());
        minimumVersion = normalizeVersion(launchingInfo.getMinimumVersion());
        // currentVersionName is set by the subclass constructor. A null name normalizes to -1.
        currentVersion = normalizeVersion(currentVersionName);

        Log.i(logTag, "Ver1 : " + latestVersion);
        Log.i(logTag, "Ver2 : " + minimumVersion);
        Log.i(logTag, "Ver3 : " + currentVersion);

        /*
        2. 예외 처리. (String 타입의 Version 값이 Long 타입 변환 불가일 경우 에러 처리)
         */
        if (latestVersion < 0 || minimumVersion < 0 || currentVersion < 0) {
            // Any -1 from normalizeVersion, or a negative first field such as "-1.0.0", rejects
            // the whole response.
            errorMsg = "Failed to normalize the version information." +
                    "BaseLaunchingInfo : " + launchingInfo.toString();
            error = BaseLaunchingError.ParsingError;
            error.setMsg(errorMsg);

            return false;
        }

        return true;
    }

    /**
     * 런칭 체크 API 응답 결과를 기반으로 에러 해석을 수행하고 런칭체크클라이언트에 대한 오류 Enum 값을 반환한다. <br>
     * HttpException 의 오류 코드 값과, 그 외 발생한 예외를
     * BaseLaunchingError 오브젝트의 상수형태로 반환한다.
     *
     * @param e 발생한 예외
     * @return 결과에 대한 BaseLaunchingError 오브젝트
     */
    protected BaseLaunchingError toLaunchingError(Throwable e) {
        BaseLaunchingError error = BaseLaunchingError.UnknownError;
        String errorMsg;
        int errorCode;

        if (e instanceof HttpException) {
            // Codes other than the four mapped ones stay UnknownError, and HTTP errors get no
            // message from this method.
            errorCode = ((HttpException) e).code();
            if (errorCode == BaseLaunchingError.BadRequest.getCode()) {
                error = BaseLaunchingError.BadRequest;
            } else if (errorCode == BaseLaunchingError.Unauthorized.getCode()) {
                error = BaseLaunchingError.Unauthorized;
            } else if (errorCode == BaseLaunchingError.NotFound.getCode()) {
                error = BaseLaunchingError.NotFound;
            } else if (errorCode == BaseLaunchingError.InternalServerError.getCode()) {
                error = BaseLaunchingError.InternalServerError;
            }
        } else {
            if (isNetworkError(e)) {
                error = BaseLaunchingError.NetworkError;
                errorMsg = "Common Network Error : " + e.getMessage();
            } else {
                errorMsg = e.getMessage();
            }

            error.setMsg(errorMsg);
        }

        return error;
    }

    /**
     * "메이저.미들.메이저패치.마이너패치" 형태의 버전 문자열을 비교 가능한 long 값으로 변환한다. <br>
     * 3자리 버전도 허용하며, 4번째 값이 숫자가 아니면 무시한다. <br>
     * <p>
     * 리턴 값이 -1일 경우에는 버전 문자열이 잘못되었음을 의미한다.
     *
     * @param versionName 버전명.
     * @return 버전명에 대한 정수형 버전 비교값. (에러 발생시 -1). 예시 1.0.0.15 = 1000000000015
     */
    protected Long normalizeVersion(String versionName) {
        /*
        String 표기 예 : "1.0.0.152"

        참고) Version 값 표기법
        major_version . midiumu_version . major_patch_version . minor_patch_version
         */
        Long version = -1L;
        String[] splitedVersion;
        Long majorVersion;
        Long middleVersion;
        Long majorPatchVersion;
        Long minorPatchVersion;

        try {
            // Splits on a literal dot. A null name throws and ends as -1 in the catch below.
            splitedVersion = versionName.split("[.]");

            if (splitedVersion.length >= 4) {
                majorVersion = Long.valueOf(splitedVersion[0]) * 1000000000000L;  // Major 버전은 10^12 배율
                middleVersion = Long.valueOf(splitedVersion[1]) * 100000000L;     // Mid 버전은 10^8 배율
                majorPatchVersion = Long.valueOf(splitedVersion[2]) * 10000L;     // MajorPatch 버전은 10^4 배율

                version = majorVersion + middleVersion + majorPatchVersion;
                try {
                    // A non-numeric fourth part such as "1.2.3.rc" keeps the three-part value
                    // 1000200030000.
                    minorPatchVersion = Long.valueOf(splitedVersion[3]) * 1L;     // MinorPatch 버전은 10^0 배율
                    version += minorPatchVersion;
                } catch (NumberFormatException e) {
                    Log.w(logTag, "4th string of version string is ignored. version : " + versionName);
                }
            } else if (splitedVersion.length == 3) {
                majorVersion = Long.valueOf(splitedVersion[0]) * 1000000000000L;  // Major 버전은 10^12 배율
                middleVersion = Long.valueOf(splitedVersion[1]) * 100000000L;     // Mid 버전은 10^8 배율
                majorPatchVersion = Long.valueOf(splitedVersion[2]) * 10000L;     // MajorPatch 버전은 10^4 배율

                // Equals a four-part name ending in 0, so 1.2.3 compares equal to 1.2.3.0.
                version = majorVersion + middleVersion + majorPatchVersion;
            } else {
                // Fewer than three parts leaves the value at -1.
                Log.w(logTag, "Unexpected version string : " + versionName);
            }
        } catch (Exception e) {
            Log.w(logTag, "normalizeVersion Exception : " + e.getMessage());
            version = -1L;
        }

        return version;
    }

    /**
     * 런칭 체크 API 응답 결과를 파싱한다. <br>
     *
     * @param jsonPayload 런칭 체크 API 응답 결과
     * @return 파싱한 결과가 응용된 {@code LaunchingPayload}
     */
    protected LaunchingPayload<JsonObject> parsePayload(String jsonPayload) {
        LaunchingPayload<JsonObject> payload = gson.fromJson(jsonPayload,
                new TypeToken<LaunchingPayload<JsonObject>>() {
                }.getType());
        // Cleared first, so a previous response's info is never reused when this one lacks
        // androidClient.
        launchingInfo = null;
        if (payload != null && payload.getLaunching() != null) {
            launchingInfo = gson.fromJson(payload.getLaunching().get("androidClient"),
                    new TypeToken<BaseLaunchingInfo>() {
                    }.getType());
        }
        // Sets result, or error on a validation failure, as a side effect. Callers read those
        // fields after this returns.
        applyPayload(payload, launchingInfo);

        return payload;
    }
}
