/*
 * A generic envelope pairing a result header with a launching body of type T. The fields are
 * package-private and exposed read-only through getters, and toString prints both for logging.
 */
package com.pridalio.android.toastappbase.launching;

@SuppressWarnings("unused")
class LaunchingPayload<T> {
    T launching;
    Header header;

    public Header getHeader() {
        return header;
    }

    public T getLaunching() {
        return launching;
    }

    @Override
    public String toString() {
        return "LaunchingPayload(header=" + getHeader() + ", launching=" + getLaunching() + ")";
    }

    public static class Header {
        int resultCode;
        String resultMessage;
        /**
         * A success flag reported alongside resultCode and resultMessage; nothing here derives one
         * from the others.
         */
        boolean isSuccessful;

        public int getResultCode() {
            return resultCode;
        }

        public String getResultMessage() {
            return resultMessage;
        }

        public boolean isSuccessful() {
            return isSuccessful;
        }

        @Override
        public String toString() {
            return "LaunchingPayload.Header(resultCode=" + getResultCode() + ", resultMessage=" + getResultMessage() + ", isSuccessful=" + isSuccessful() + ")";
        }
    }
}
