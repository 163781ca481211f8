/*
 * Connects an exception hook, an error formatter and a crash data listener. install registers a
 * callback with the hook, and each exception the hook reports is turned into CrashData and passed
 * to the listener. Nothing is captured until install runs.
 */
package com.pridalio.android.crash;

/**
 * 크래시 예외 발생을 감지하여 데이터를 수집하는 object
 */
public class CrashMonitor implements CrashInstaller {
    private final ExceptionHook hook;
    private final ErrorFormatter formatter;
    private final CrashDataListener reporter;

    public CrashMonitor(ExceptionHook hook, ErrorFormatter formatter, CrashDataListener reporter) {
        this.hook = hook;
        this.formatter = formatter;
        this.reporter = reporter;
    }

    @Override
    public void install() {
        ExceptionHook.ExceptionCallback callback = new ExceptionHook.ExceptionCallback() {
            @Override
            public void onException(Throwable error) {
                reportException(error);
            }
        };
        hook.register(callback);
    }

    private void reportException(Throwable error) {
        // The message comes from the throwable's toString, the style and symbol method are fixed
        // strings, and the dump is whatever the formatter returns.
        CrashData data = CrashData.newBuilder()
                .setMessage(error.toString())
                .setCrashStyle("android-java")
                .setSymbolMethod("proguard")
                .setDump(formatter.format(error))
                .build();
        reporter.onCrashData(data);
    }

    public static CrashMonitor create(ErrorFormatter formatter, CrashDataListener reporter) {
        return new CrashMonitor(new UncaughtExceptionHook(), formatter, reporter);
    }

}
