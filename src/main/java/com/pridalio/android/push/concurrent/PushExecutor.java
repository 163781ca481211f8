/*
 * Holds one shared ExecutorService, created once when the class loads, by NamedExecutorFactory
 * with the name "push-default".
 */
package com.pridalio.android.push.concurrent;

import java.util.concurrent.ExecutorService;

public class PushExecutor {

    private static final ExecutorService executor = new NamedExecutorFactory("push-default").create();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
