/*
 * Turns any Throwable into user-facing text in two steps. First, mapToError sorts it into an Error
 * category: a Retrofit HttpException by its HTTP status, the project's exception types by their
 * class, and server exceptions also by their error code. Then toMessage picks a string resource
 * for that category, or builds text from details the exception carries: forbidden file extensions,
 * the set of exceeded metering limits, or a server code and message. A static table of server
 * codes to string resources is shared by all instances and is read only when building server error
 * messages.
 */
package com.dorvitro.common.main.error;

import android.content.res.Resources;
import android.text.TextUtils;

import com.dorvitro.common.domain.entities.MeteringLimit;
import com.dorvitro.common.domain.error.DorvitroFileSizeTooLargeException;
import com.dorvitro.common.domain.error.DorvitroForbiddenExtensionDownloadException;
import com.dorvitro.common.domain.error.DorvitroForbiddenExtensionUploadException;
import com.dorvitro.common.domain.error.DorvitroMeteringLimitException;
import com.dorvitro.common.domain.error.DorvitroNoDownloadPermissionException;
import com.dorvitro.common.domain.error.DorvitroNoUploadPermissionException;
import com.dorvitro.common.domain.error.DorvitroServerException;
import com.dorvitro.common.main.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.HttpException;

public class ErrorMessageMapper implements ErrorMessageProvider {
    /**
     * Maps a server error code to a string resource id and is filled once in the static block. A
     * listed code overrides any message text the server sent with it, while unlisted codes fall
     * back to that text.
     */
    private static final Map<Integer, Integer> messageResIds = new HashMap<>();

    static {
        messageResIds.put(-300402, R.string.error_msg_mail_server_mail_folder_duplicate_name);
        messageResIds.put(-400201, R.string.error_msg_service_is_not_accessible);
        messageResIds.put(-200308, R.string.project_post_can_not_save_latest_version);
        messageResIds.put(-100204, R.string.alert_temporary_error);
    }

    /**
     * Source of every returned string, so the messages follow the locale and configuration of
     * these Resources.
     */
    private final Resources resources;

    public ErrorMessageMapper(Resources resources) {
        this.resources = resources;
    }

    /**
     * Checks run in order and the first match wins. HttpException comes first, then each specific
     * Dorvitro exception, and DorvitroServerException last, so a specific type keeps its own category
     * even if it also extends DorvitroServerException. Anything else is UNKNOWN.
     */
    public Error mapToError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            return toError(((HttpException) throwable));
        }

        if (throwable instanceof DorvitroNoDownloadPermissionException) {
            return Error.NO_DOWNLOAD_PERMISSION;
        }

        if (throwable instanceof DorvitroForbiddenExtensionDownloadException) {
            return Error.FORBIDDEN_EXTENSION_DOWNLOAD;
        }

        if (throwable instanceof DorvitroNoUploadPermissionException) {
            return Error.NO_UPLOAD_PERMISSION;
        }

        if (throwable instanceof DorvitroForbiddenExtensionUploadException) {
            return Error.FORBIDDEN_EXTENSION_UPLOAD;
        }

        if (throwable instanceof DorvitroMeteringLimitException) {
            return Error.METERING_LIMIT;
        }

        if (throwable instanceof DorvitroFileSizeTooLargeException) {
            return Error.FILE_SIZE_TOO_LARGE;
        }

        if (throwable instanceof DorvitroServerException) {
            DorvitroServerException dorvitroException = (DorvitroServerException) throwable;

            // A server error code of 401 or 403 is reported like the matching HTTP status. Every
            // other code, including 404, is DORVITRO_SERVER_ERROR.
            if (dorvitroException.getErrorCode() == 401) {
                return Error.HTTP_UNAUTHORIZED;
            } else if (dorvitroException.getErrorCode() == 403) {
                return Error.HTTP_FORBIDDEN;
            } else {
                return Error.DORVITRO_SERVER_ERROR;
            }
        }

        return Error.UNKNOWN;
    }

    @Override
    public String toMessage(Throwable throwable) {
        // Each cast below holds because mapToError returns FORBIDDEN_EXTENSION_DOWNLOAD,
        // FORBIDDEN_EXTENSION_UPLOAD, METERING_LIMIT and DORVITRO_SERVER_ERROR only for instances
        // of the matching exception class. A category returned for any other type would need this
        // switch changed to match.
        Error error = mapToError(throwable);
        switch (error) {
            case HTTP_NOT_FOUND:
                return resources.getString(R.string.alert_request_not_found);
            case NO_DOWNLOAD_PERMISSION:
            case NO_UPLOAD_PERMISSION:
                return resources.getString(R.string.alert_restricted_action_message);
            case FORBIDDEN_EXTENSION_DOWNLOAD:
                return downloadExtensionMessage((DorvitroForbiddenExtensionDownloadException) throwable);
            case FORBIDDEN_EXTENSION_UPLOAD:
                return uploadExtensionMessage((DorvitroForbiddenExtensionUploadException) throwable);
            case METERING_LIMIT:
                return meteringLimitMessage((DorvitroMeteringLimitException) throwable);
            case DORVITRO_SERVER_ERROR:
                return serverErrorMessage((DorvitroServerException) throwable);
            // HTTP_UNAUTHORIZED, HTTP_FORBIDDEN, FILE_SIZE_TOO_LARGE and UNKNOWN all land here and
            // share the temporary-error text. Callers that need to tell them apart must use
            // mapToError.
            default:
                return resources.getString(R.string.alert_temporary_error);
        }
    }

    /**
     * Returns the main download message, plus a second line naming the forbidden extension when
     * the exception carries one. Example: extension "ZIP" gives the main message, a newline, the
     * sub-message, then " : zip". A null extension returns only the main message.
     */
    private String downloadExtensionMessage(DorvitroForbiddenExtensionDownloadException throwable) {
        String extension = throwable.getExtension();
        String downloadMainMessage = resources.getString(R.string.alert_forbidden_file_extensions_download_message);
        String downloadSubMessage = resources.getString(R.string.alert_forbidden_file_extensions_sub_message);
        if (extension == null) {
            return downloadMainMessage;
        }

        StringBuilder messageBuilder = new StringBuilder(downloadMainMessage);
        messageBuilder.append("\n").append(downloadSubMessage).append(" : ");
        // The single extension is wrapped in a list so it goes through the same lowercasing join
        // as uploads. An empty string is skipped there, leaving nothing after the colon.
        appendJoinedExtensions(messageBuilder, Arrays.asList(extension), ", ");

        return messageBuilder.toString();
    }

    /**
     * Same layout as the download message but for a list. A null or empty list returns only the
     * main message. A list holding only empty strings still gets the sub-message line, with
     * nothing after the colon.
     */
    private String uploadExtensionMessage(DorvitroForbiddenExtensionUploadException throwable) {
        List<String> extensions = throwable.getExtensions();
        String uploadMainMessage = resources.getString(R.string.alert_forbidden_file_extensions_upload_message);
        String uploadSubMessage = resources.getString(R.string.alert_forbidden_file_extensions_sub_message);
        if (extensions == null || extensions.isEmpty()) {
            return uploadMainMessage;
        }

        StringBuilder messageBuilder = new StringBuilder(uploadMainMessage);
        messageBuilder.append("\n").append(uploadSubMessage).append(" : ");
        appendJoinedExtensions(messageBuilder, extensions, ", ");

        return messageBuilder.toString();
    }

    /**
     * Only one message is shown, chosen by fixed priority: public, then project, then personal.
     * Example: {PERSONAL_OVER, PUBLIC_OVER} gives the public message. A set holding none of the
     * three gives the temporary-error text.
     */
    private String meteringLimitMessage(DorvitroMeteringLimitException throwable) {
        Set<MeteringLimit> throwableMeteringLimits = throwable.getMeteringLimits();
        if (throwableMeteringLimits.contains(MeteringLimit.PUBLIC_OVER))
            return resources.getString(R.string.alert_error_public_metering_over_message);
        if (throwableMeteringLimits.contains(MeteringLimit.PROJECT_OVER))
            return resources.getString(R.string.alert_error_project_metering_over_message);
        if (throwableMeteringLimits.contains(MeteringLimit.PERSONAL_OVER))
            return resources.getString(R.string.alert_error_personal_metering_over_message);
        return resources.getString(R.string.alert_temporary_error);
    }

    /**
     * Appends each non-empty extension in lowercase, once per case-insensitive value and in list
     * order, separated by the delimiter. For example, ["EXE", "exe", "", "Bat"] appends exe
     * and bat once each.
     */
    private static String appendJoinedExtensions(StringBuilder messageBuilder, List<String> extensions, String delimiter) {
        Set<String> distinctExtensionSet = new HashSet<>();
        for (String extension : extensions) {
            if(!TextUtils.isEmpty(extension) && !distinctExtensionSet.contains(extension.toLowerCase())) {
                distinctExtensionSet.add(extension.toLowerCase());
                messageBuilder.append(extension.toLowerCase()).append(delimiter);
            }
        }
        // Removes the delimiter left after the last item, so "exe, bat, " becomes "exe, bat". The
        // check leaves the builder untouched when nothing was appended, so the caller's own text
        // is never cut.
        if (!distinctExtensionSet.isEmpty()) {
            messageBuilder.setLength(messageBuilder.length() - delimiter.length());
        }
        return messageBuilder.toString();
    }

    /**
     * The order matters: a mapped code comes first, then non-empty server text, then the
     * temporary-error string. Example: code -100204 yields alert_temporary_error even if the
     * server sent a message, while an unmapped code with the message "x" yields "x".
     */
    private String serverErrorMessage(DorvitroServerException throwable) {
        String errorMessage = throwable.getErrorMessage();
        int errorCode = throwable.getErrorCode();
        if (messageResIds.containsKey(errorCode)) {
            return resources.getString(messageResIds.getOrDefault(errorCode, R.string.alert_temporary_error));
        }

        if (!TextUtils.isEmpty(errorMessage))
            return errorMessage;

        return resources.getString(R.string.alert_temporary_error);
    }

    /**
     * Only statuses 401, 403 and 404 get their own category. Any other status, such as 500,
     * becomes UNKNOWN and so gets the temporary-error message.
     */
    private Error toError(HttpException httpException) {
        if (httpException.code() == 401) {
            return Error.HTTP_UNAUTHORIZED;
        } else if (httpException.code() == 403) {
            return Error.HTTP_FORBIDDEN;
        } else if (httpException.code() == 404) {
            return Error.HTTP_NOT_FOUND;
        }

        return Error.UNKNOWN;
    }
}
