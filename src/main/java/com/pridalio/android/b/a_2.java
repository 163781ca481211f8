package com.pridalio.android.b;

import com.pridalio.android.crash.UserFieldsProvider;

/**
 * Supplies the user fields attached to each crash log.
 */
public interface a_2 extends UserFieldsProvider {
}
