/*
 * Contract for recognising, naming and running command-type push payloads.
 */
package com.dorvitro.messenger.push;

import java.util.Map;

public interface PushCommandHandler {
    boolean isCommandMessage(Map data);
    void executeCommand(Map data, PushLogSink logger);
    String getCommandName(Map data);
}
