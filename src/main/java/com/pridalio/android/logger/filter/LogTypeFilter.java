package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Catches logs whose type exactly matches one of a set of strings. Subclasses set that set up in
 * advance, and setTypes replaces it.
 */
public class LogTypeFilter extends LogFilter {

    /**
     * CopyOnWriteArraySet lets filter iterate over a snapshot while setTypes changes the contents,
     * and it stores repeated types only once.
     */
    private final Set<String> types = new CopyOnWriteArraySet<>();

    public LogTypeFilter(String name, List<String> types, boolean enabled) {
        super(name, enabled);
        if (null != types) {
            this.types.addAll(types);
        }
    }

    LogTypeFilter(String name, String type, boolean enabled) {
        this(name, null != type ? Collections.singletonList(type) : null, enabled);
    }

    public LogTypeFilter(boolean enabled) {
        // The cast chooses the single-type constructor with null, which leaves the set empty, so
        // this filter catches nothing until setTypes is called.
        this("LogTypeFilter", (String) null, enabled);
    }

    /**
     * A null list leaves the set empty after it is cleared.
     */
    public void setTypes(List<String> types) {
        if (!this.types.isEmpty()) {
            this.types.clear();
        }
        if (null != types) {
            this.types.addAll(types);
        }
    }

    @Override
    public int filter(LogData logData) {
        if (!isEnabled()) {
            return 0;
        }
        for (String filteredType : types) {
            // Calling equals on the stored type means a log with a null type simply fails to
            // match, without throwing.
            if (filteredType.equals(logData.getLogType())) {
                return 1;
            }
        }
        return 0;
    }

}
