package com.pridalio.android.crash;

/**
 * Turns an error into the raw dump bytes of a crash. CrashData rejects a null result.
 */
public interface ErrorFormatter {
    /**
     * 크래시 로그를 남길 때 필요한 데이터를 처리하는 메서드
     *
     * @param error {@link Throwable} error
     * @return {@code byte[]} - 크래시 원인을 분석하기 위한 데이터
     */
    byte[] format(Throwable error);
}
