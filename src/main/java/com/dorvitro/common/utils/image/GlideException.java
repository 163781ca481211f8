/*
 * Unchecked exception carrying a message and cause; SvgDecoder throws it when an SVG stream fails
 * to parse.
 */
package com.dorvitro.common.utils.image;

public class GlideException extends RuntimeException {
    public GlideException(String message, Throwable cause) {
        super(message, cause);
    }
}
