/*
 * Lazily creates one shared push log sink and one command handler, held in static fields across
 * all instances. The log sink gets a Handler bound to a dedicated HandlerThread that is started
 * once when the class is initialised.
 */
package com.dorvitro.messenger.push;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorvitro.messenger.push.command.TimeRangeCommandPushHandler;
import com.dorvitro.messenger.push.log.PushLogRepository;

class PushModuleProvider {

    private static PushLogSink pushLogger;
    private static PushCommandHandler commandHandler;
    private static final HandlerThread logThread = new HandlerThread("PushLogModule");
    private static Handler handler;

    static {
        logThread.start();
        handler = new Handler(logThread.getLooper());
    }

    public PushLogSink getPushLogger() {
        synchronized (PushModuleProvider.class) {
            if (pushLogger == null) {
                pushLogger = new PushLogRepository(handler);
            }
            return pushLogger;
        }
    }

    /**
     * This lock is the instance, not the class; callers reach it through PushComponentHolder,
     * which holds its own class lock and shares one provider.
     */
    public PushCommandHandler getCommandHandler() {
        synchronized (this) {
            if (commandHandler == null) {
                commandHandler = new TimeRangeCommandPushHandler();
            }
            return commandHandler;
        }
    }
}
