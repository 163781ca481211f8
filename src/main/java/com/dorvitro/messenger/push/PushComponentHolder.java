package com.dorvitro.messenger.push;

/**
 * push message 처리시 사용될 로그 구현체 및 command 핸들러 제공
 */
public class PushComponentHolder {

    /**
     * Static, so every holder shares one provider, which is created on first use.
     */
    private static PushModuleProvider moduleProvider;

    /**
     * push message log 기록을 위한 모듈 제공
     */
    PushLogSink getPushLogger() {

        // Both getters create the provider lazily under the same check before delegating to it.
        synchronized (PushComponentHolder.class) {
            if (moduleProvider == null) {
                moduleProvider = new PushModuleProvider();
            }
            return moduleProvider.getPushLogger();
        }
    }

    /**
     * push command message 핸들러
     */
    PushCommandHandler getPushCommandHandler() {
        synchronized (PushComponentHolder.class) {
            if (moduleProvider == null) {
                moduleProvider = new PushModuleProvider();
            }
            return moduleProvider.getCommandHandler();
        }
    }
}
