package com.pridalio.android.push;

/**
 * A registered push token as the registration callback reports it; PushToken is the one
 * implementation.
 */
public interface l {
}
