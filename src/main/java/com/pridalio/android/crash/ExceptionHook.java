package com.pridalio.android.crash;

/**
 * 크래시 예외 발생 시 발생 시각을 HOOK하는 인터페이스.
 */
public interface ExceptionHook {

    /**
     * Exception Callback. 등록된 ExceptionHook에서 Thrown Exception이 발생 시각 HOOK할 수 있도록 콜백 제공.
     */
    interface ExceptionCallback {
        void onException(Throwable error);
    }

    /**
     * UncaughtExceptionHook keeps one callback, so registering again replaces the earlier one.
     */
    void register(ExceptionCallback callback);

}
