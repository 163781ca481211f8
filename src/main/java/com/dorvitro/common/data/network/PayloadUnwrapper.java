/*
 * Turns a server JsonPayload into either its result or an exception. getError inspects the header
 * and returns null on success, a NullPointerException when the payload or header is missing, or an
 * error built from the header. unwrap throws whatever getError returns, so when the data sources
 * use unwrap as an RxJava map step, a failed header becomes the Single's error.
 */
package com.dorvitro.common.data.network;

import com.dorvitro.common.data.model.response.Header;
import com.dorvitro.common.data.model.response.JsonPayload;
import com.dorvitro.common.domain.error.DorvitroServerException;

public class PayloadUnwrapper {
    public static <T> T unwrap(JsonPayload<T> jsonPayload) {
        RuntimeException runtimeException = getError(jsonPayload);
        if(runtimeException != null) {
            throw runtimeException;
        }
        return jsonPayload.getResult();
    }

    /**
     * Returns the exception rather than throwing it, so a caller can check a payload without
     * unwinding. The raw JsonPayload type accepts any result type.
     */
    public static RuntimeException getError(JsonPayload jsonPayload) {
        if(jsonPayload == null || jsonPayload.getHeader() == null){
            return new NullPointerException("jsonPayload is null");
        }
        Header header = jsonPayload.getHeader();
        if(header == null){
            return new NullPointerException("header is null");
        }
        if (!header.isSuccessful()) {
            // With an empty message and a result code of 0, the whole payload text goes into a
            // plain RuntimeException in place of a DorvitroServerException.
            if(isEmpty(header.getResultMessage()) && !hasErrorCode(header)){
                return new RuntimeException(
                        "ReportToServer. Response has error code but hasn't message. payload : " + jsonPayload);
            }
            // A non-empty message always lands here, even with code 0. For example, resultCode 0
            // with message "denied" gives a DorvitroServerException carrying "denied" and code 0.
            return new DorvitroServerException("", header.getResultMessage(), header.getResultCode());
        }
        return null;
    }

    private static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    private static boolean hasErrorCode(Header header) {
        return header.getResultCode() != 0;
    }
}
