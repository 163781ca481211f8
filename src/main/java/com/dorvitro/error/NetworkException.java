/*
 * Checked I/O failure whose cause-taking constructor keeps the underlying error that
 * LoginViewModel inspects.
 */
package com.dorvitro.error;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
