package com.pridalio.android;

import com.pridalio.android.logger.g;

/**
 * User id of the logging library: every log sent afterwards carries it as the UserID field.
 */
public final class d_2 {
    private d_2() {
    }

    public static void setUserId(String userId) {
        g.setUserField("UserID", userId);
    }
}
