/*
 * Preset type filter that catches logs whose type is CRASH, CRASH_FROM_INACTIVATED_STATE or
 * HANDLED.
 */
package com.pridalio.android.logger.filter;

import java.util.Arrays;

public class CrashLogFilter extends LogTypeFilter {

    public CrashLogFilter(boolean enabled) {
        super("CrashLogFilter", Arrays.asList(
            "CRASH",
            "CRASH_FROM_INACTIVATED_STATE",
            "HANDLED"
        ), enabled);
    }

}
