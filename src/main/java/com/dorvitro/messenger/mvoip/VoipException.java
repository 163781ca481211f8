/*
 * Unchecked exception that carries only a message text.
 */
package com.dorvitro.messenger.mvoip;

public class VoipException extends RuntimeException {
    public VoipException(String message) {
        super(message);
    }
}
