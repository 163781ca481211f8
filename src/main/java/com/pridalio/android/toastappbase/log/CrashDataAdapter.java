package com.pridalio.android.toastappbase.log;

import java.util.Map;

/**
 * Supplies the user fields sent with crash data, read when a crash is reported.
 */
public interface CrashDataAdapter {
    Map<String, Object> getUserFields();
}
