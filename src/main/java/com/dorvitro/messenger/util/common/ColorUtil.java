package com.dorvitro.messenger.util.common;

import java.util.regex.Pattern;

/**
 * Checks colour strings from the server before they reach Color.parseColor.
 */
public class ColorUtil {

    /**
     * '#' followed by 3, 6 or 8 hex digits: "#fff", "#ff0000" and "#80ff0000" pass. The short
     * #RGB form passes here although Color.parseColor rejects it, so callers keep their catch.
     */
    private static final Pattern HEX_COLOR_PATTERN =
            Pattern.compile("^#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    private ColorUtil() {
    }

    public static boolean isValidHexColor(String color) {
        return color != null && HEX_COLOR_PATTERN.matcher(color).matches();
    }

    /**
     * Callers always pass a '#'-prefixed value, so this is the hex check.
     */
    public static boolean isValidColor(String color) {
        return isValidHexColor(color);
    }
}
