/*
 * Preset type filter that catches only logs of type "NORMAL".
 */
package com.pridalio.android.logger.filter;

public class NormalLogFilter extends LogTypeFilter {

    public NormalLogFilter(boolean enabled) {
        super("NormalLogFilter", "NORMAL", enabled);
    }

}
