package com.pridalio.android.crash;

import java.util.Map;

/**
 * Supplies the user fields of a crash log at the moment it is built; may return null.
 */
public interface UserFieldsProvider {
    Map<String, Object> getUserFields();
}
