package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;

/**
 * Base of the filters here. The enabled flag is set only at construction, and there is no setter.
 */
public abstract class LogFilter {

    private final String name;
    private boolean enabled;

    public LogFilter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Perform filtering for a given LogData instance
     * @return 1 if the log is caught by this filter, otherwise 0
     */
    public abstract int filter(LogData logData);
}
