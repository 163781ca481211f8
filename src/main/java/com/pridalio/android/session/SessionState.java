package com.pridalio.android.session;

import java.util.UUID;

/**
 * Session of the logging library. It starts when the library is initialized, with a new random
 * id, and lasts for the process.
 */
public class SessionState {
    private volatile String sessionId;

    public void start() {
        sessionId = UUID.randomUUID().toString();
    }

    public boolean isStarted() {
        return sessionId != null;
    }

    public String getSessionId() {
        return sessionId;
    }
}
