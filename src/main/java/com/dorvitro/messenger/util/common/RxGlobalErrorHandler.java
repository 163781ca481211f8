/*
 * Routes errors that reach RxJava's global plugin hook to one of three outcomes. Ignorable types
 * are logged as warnings, minor types are published as their message, and everything else is
 * published as a full stack trace. The single enum constant installs the hook in its constructor,
 * so the hook is active once the enum is first used. The hook reads the lists at each error, so
 * setter calls affect only later errors. Subscribers to getErrorReporter receive only errors
 * published after they subscribe.
 */
package com.dorvitro.messenger.util.common;

import android.os.Build;
import android.system.ErrnoException;
import android.util.Log;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum RxGlobalErrorHandler {

    instance;

    /**
     * Filled with defaults by the constructor; setIgnorableThrowbles replaces these defaults
     * entirely rather than adding to them.
     */
    private List<Class<? extends Throwable>> ignorableList = new ArrayList<>();
    private List<Class<? extends Throwable>> minorList = new ArrayList<>();

    private final PublishSubject<String> errorMessageReporter = PublishSubject.create();

    /**
     * A null list keeps the current one. Otherwise a copy is stored, so later changes to the
     * caller's list have no effect. Returns this for chaining.
     */
    public RxGlobalErrorHandler setIgnorableThrowbles(List<Class<? extends Throwable>> list) {
        if (list != null) {
            ignorableList = new ArrayList<>(list);
        }
        return this;
    }

    public RxGlobalErrorHandler setMinorThrowbles(List<Class<? extends Throwable>> list) {
        if (list != null) {
            minorList = new ArrayList<>(list);
        }
        return this;
    }

    RxGlobalErrorHandler() {
        // The wrapper class itself is matched, so every UndeliverableException is ignored whatever
        // its cause.
        ignorableList.add(UndeliverableException.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ignorableList.addAll(
                    Arrays.asList(
                            IOException.class,
                            SocketException.class,
                            ErrnoException.class
                    ));
        } else {
            ignorableList.addAll(
                    Arrays.asList(
                            IOException.class,
                            SocketException.class
                    ));
        }

        RxJavaPlugins.setErrorHandler(e -> {
            // The ignorable list is checked first, so a type listed in both lists is only logged.
            if (instanceOf(ignorableList, e)) {
                BaseLog.w("RxJava_HOOK", "Ignorable Exception received. " + e);
            } else if (instanceOf(minorList, e)) {
                errorMessageReporter.onNext(e.getMessage());
            } else {
                errorMessageReporter.onNext(Log.getStackTraceString(e));
            }
        });
    }

    public Observable<String> getErrorReporter() {
        return errorMessageReporter;
    }

    /**
     * Class.isInstance also matches subclasses; e.g. a SocketException matches an IOException
     * entry.
     */
    private boolean instanceOf(List<Class<? extends Throwable>> classList, Throwable throwable) {
        for (Class<? extends Throwable> clazz : classList) {
            if (clazz.isInstance(throwable)) {
                return true;
            }
        }
        return false;
    }
}
