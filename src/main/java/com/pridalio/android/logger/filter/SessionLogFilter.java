/*
 * Preset type filter that catches only logs of type "SESSION".
 */
package com.pridalio.android.logger.filter;

public class SessionLogFilter extends LogTypeFilter {

    public SessionLogFilter(boolean enabled) {
        super("SessionLogFilter", "SESSION", enabled);
    }

}
