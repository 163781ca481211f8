/*
 * Catches logs whose level is below a threshold, DEBUG by default, which setLevel can change. Logs
 * with no level, and all logs while the filter is disabled, pass (0).
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

public class LogLevelFilter extends LogFilter {

    private static final LogLevel DEFAULT_LEVEL = LogLevel.DEBUG;

    private LogLevel level;

    LogLevelFilter(String name, LogLevel level, boolean enabled) {
        super(name, enabled);
        this.level = level;
    }

    public LogLevelFilter(boolean enabled) {
        this("LogLevelFilter", DEFAULT_LEVEL, enabled);
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    @Override
    public int filter(LogData logData) {
        LogLevel logLevel = logData.getLogLevel();
        if (null == logLevel || !isEnabled()) {
            return 0;
        }
        // The comparison depends on LogLevel.isLessThan against the current threshold field, so a
        // setLevel call affects the next filter call.
        return logLevel.isLessThan(level) ? 1 : 0;
    }

}
