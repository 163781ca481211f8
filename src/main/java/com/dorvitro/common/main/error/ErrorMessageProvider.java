/*
 * Contract for turning any Throwable into a message string for display.
 */
package com.dorvitro.common.main.error;

public interface ErrorMessageProvider {
    String toMessage(Throwable throwable);
}
